package com.BrasaLin.Math;

/**
 * Numeric helper that the synthetic workers keep; they construct it but call none of its members, so it has none.
 */
public class NumericHelper
{
}
