package com.BrasaLin.Refraction.Tomography.VNS;

public class TomographyData
{

}
