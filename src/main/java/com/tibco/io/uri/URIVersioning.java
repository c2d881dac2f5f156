package com.tibco.io.uri;

/**
 * Contract for presetting save information and for a dialog method that returns an object.
 */
public interface URIVersioning
{
    abstract public void presetSaveInformation(Object o);
    
    abstract public Object showPresetSaveInformationDialog();
    
}
