/*
 * Database connection settings kept as a plain bean, so its getters can drive the JSON mapping in
 * toJson.
 */
package com.alsalor.core.config;

import io.vertx.core.json.JsonObject;

/**
 * Datos de conexión a la base de datos (archivo database.json).
 */
public class DataBaseConfig {

  private String host;

  private Integer port;

  private String name;

  private String user;

  private String pass;

  /**
   * Never set by the test in this code, so it stays null there unless the caller fills it.
   */
  private String sgdb;

  /**
   * JsonObject.mapFrom maps through the bean getters, so every property here becomes a key of the
   * result, pass included.
   */
  public JsonObject toJson() {
    return JsonObject.mapFrom(this);
  }

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public Integer getPort() {
    return port;
  }

  public void setPort(Integer port) {
    this.port = port;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getUser() {
    return user;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public String getPass() {
    return pass;
  }

  public void setPass(String pass) {
    this.pass = pass;
  }

  public String getSgdb() {
    return sgdb;
  }

  public void setSgdb(String sgdb) {
    this.sgdb = sgdb;
  }

}
