package com.SoldeBex.Windows.Parameter;

/**
 * What a node of the parameter tree holds: a group of further nodes, or one parameter with a value.
 */
public enum ParameterTreeModelNodeType
{
    Group,
    Parameter
}
