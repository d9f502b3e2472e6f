package com.BrasaLin.Windows.Refraction.Picking;
