package com.alsalor.core;

/**
 * Prepara la clase para ser sincronizada
 *
 * 
 */

public interface SynchronizedParameter {

    public void prepare();

}
