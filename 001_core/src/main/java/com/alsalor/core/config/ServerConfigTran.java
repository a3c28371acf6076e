package com.alsalor.core.config;

/**
 * Archivo de configuración a guardar: nombre y contenido json.
 */
public class ServerConfigTran {

  private String file;

  private String content;

  public String getFile() {
    return file;
  }

  public void setFile(String file) {
    this.file = file;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

}
