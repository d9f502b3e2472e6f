package com.BrasaLin.Refraction;

/**
 * Where the tables of a table window come from: the geometry project, an import, or the uphole model.
 */
public enum SourceContext
{
    /**
     * Adding or reordering constants changes ordinal() and values() for those after them.
     */
    Geometry, Import, Uphole
}
