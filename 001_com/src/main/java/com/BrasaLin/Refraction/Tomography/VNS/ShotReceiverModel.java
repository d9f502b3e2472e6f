package com.BrasaLin.Refraction.Tomography.VNS;

public class ShotReceiverModel
{
    public static class Node {}
}
