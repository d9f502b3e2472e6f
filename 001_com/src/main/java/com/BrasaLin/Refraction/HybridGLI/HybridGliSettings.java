package com.BrasaLin.Refraction.HybridGLI;

public class HybridGliSettings
{

}
