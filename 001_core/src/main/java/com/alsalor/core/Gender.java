package com.alsalor.core;

/**
 * Clase de referencia para poder gentilicalizar los nombres, de acuerdo al
 * genero asignado.
 */
public enum Gender {

  //Masculine
  MALE,
  //Femine 
  FEMALE;
  
  /**
   * Retorna true si es masculino
   * @return 
   */
  public boolean isMale(){
    if(this == MALE){
      return true;
    }
    return false;
  }

}
