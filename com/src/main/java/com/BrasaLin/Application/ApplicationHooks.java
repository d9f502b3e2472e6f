/*
 * Declares the callbacks an application supplies: window binding, title, licence check, file
 * registration, debug flag, reset, and building shared application data from an override.
 */
package com.BrasaLin.Application;

import com.SoldeBex.Shared.IAppDataOverride;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Windows.Refraction.WindowHost;

public interface ApplicationHooks
{
    void bindWindow(final WindowHost p0);
    
    String getTitle();
    
    boolean isLicensed();
    
    void registerFiles(final String p0, final String[] p1);
    
    void setDebug(final boolean p0);
    
    void reset();
    
    IAppDataOverride getAppDataOverride();
    
    SharedApplicationData buildAppData(final IAppDataOverride p0);
}
