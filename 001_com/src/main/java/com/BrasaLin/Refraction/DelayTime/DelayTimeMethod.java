package com.BrasaLin.Refraction.DelayTime;

public class DelayTimeMethod
{
    public interface Type {}
    public enum Method implements Type { SoftwareDeterminesBest, JustUseUpholeTime, None; public String Description = name(); }
}
