package com.alsalor.core;

/**
 * Interfaz para marcar clases que pueden usarse para creas usando faker.
 */
public interface Fakerizable {

  public <T> T faker();
}
