package com.BrasaLin.Refraction.GLI;

public class GliWorkspace
{

}
