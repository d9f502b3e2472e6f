package com.BrasaLin.Refraction.Tomography;

public class RefractionTomography
{
    public static class TomographyEntry {}
}
