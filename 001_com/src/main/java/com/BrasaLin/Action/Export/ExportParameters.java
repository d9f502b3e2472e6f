package com.BrasaLin.Action.Export;

public class ExportParameters {}
