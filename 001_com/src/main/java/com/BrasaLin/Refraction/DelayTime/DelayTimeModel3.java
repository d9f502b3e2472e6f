package com.BrasaLin.Refraction.DelayTime;

public class DelayTimeModel3
{

}
