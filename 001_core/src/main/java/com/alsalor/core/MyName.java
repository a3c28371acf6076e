package com.alsalor.core;

/**
 * Objeto que sabe decir su nombre, para los mensajes de las operaciones.
 */
public interface MyName {

    public String myName();

}
