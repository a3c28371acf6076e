/*
 * Holds the system settings as a bean with getters and setters, and builds a shared DEFAULT
 * instance in a static block when the class loads. When this class and DEFAULT are handed to
 * ServerConfigCont.readOrSave with FILENAME, the JSON file config/sistem.json is mapped onto a new
 * instance, fields left null are filled from DEFAULT, and the file is written from DEFAULT if it
 * is missing.
 */
package com.alsalor.core.config;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class SistemConfig {

  public static final String FILENAME = "sistem";

  private String connectionName;

  /**
   * Boxed, so a file lacking it maps to null and readOrSave can copy the default in; primitive
   * fields such as https or userNeedVerication keep their Java default and are never replaced that
   * way.
   */
  private Long sessionDuration;

  private String systemName;

  private boolean userNeedVerication;

  private String frontPath;

  private long passRememberTimeExpiration;

  private String key;

  /**
   * Starts true on every new instance, not just DEFAULT, so JSON that omits it still maps to true.
   */
  private boolean storeRequestLog = true;

  private boolean storeSessionLog = true;

  private ThumbnailConfig thumbnail;

  private String domain;

  private String ip;

  private String recaptchaSecretKey;

  private Boolean testing;

  private boolean https;

  private Set<String> publicPermissions;

  private Integer eventbusPort;

  /**
   * 1000 * 60 * 2 = 120000; the same value is set again on DEFAULT in the static block.
   */
  private long blockedThreadCheckInterval = 1000 * 60 * 2;

  private Set<String> defaultRoles;

  public long getBlockedThreadCheckInterval() {
    return blockedThreadCheckInterval;
  }

  public void setBlockedThreadCheckInterval(long blockedThreadCheckInterval) {
    this.blockedThreadCheckInterval = blockedThreadCheckInterval;
  }

  public Integer getEventbusPort() {
    return eventbusPort;
  }

  public void setEventbusPort(Integer eventbusPort) {
    this.eventbusPort = eventbusPort;
  }

  public Set<String> getPublicPermissions() {
    return publicPermissions;
  }

  public void setPublicPermissions(Set<String> publicPermissions) {
    this.publicPermissions = publicPermissions;
  }

  public boolean isHttps() {
    return https;
  }

  public void setHttps(boolean https) {
    this.https = https;
  }
  public SistemConfig() {

  }

  public String getSystemName() {
    return systemName;
  }

  public void setSystemName(String systemName) {
    this.systemName = systemName;
  }

  public String getConnectionName() {
    return connectionName;
  }

  public void setConnectionName(String connectionName) {
    this.connectionName = connectionName;
  }

  public Long getSessionDuration() {
    return sessionDuration;
  }

  public void setSessionDuration(Long sessionDuration) {
    this.sessionDuration = sessionDuration;
  }

  public boolean isUserNeedVerication() {
    return userNeedVerication;
  }

  public void setUserNeedVerication(boolean userNeedVerication) {
    this.userNeedVerication = userNeedVerication;
  }

  public String getFrontPath() {
    return frontPath;
  }

  public void setFrontPath(String frontPath) {
    this.frontPath = frontPath;
  }

  public long getPassRememberTimeExpiration() {
    return passRememberTimeExpiration;
  }

  public void setPassRememberTimeExpiration(long passRememberTimeExpiration) {
    this.passRememberTimeExpiration = passRememberTimeExpiration;
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public boolean isStoreRequestLog() {
    return storeRequestLog;
  }

  public void setStoreRequestLog(boolean storeRequestLog) {
    this.storeRequestLog = storeRequestLog;
  }

  public ThumbnailConfig getThumbnail() {
    return thumbnail;
  }

  public void setThumbnail(ThumbnailConfig thumbnail) {
    this.thumbnail = thumbnail;
  }

  public String getDomain() {
    return domain;
  }

  public void setDomain(String domain) {
    this.domain = domain;
  }

  public String getIp() {
    return ip;
  }

  public void setIp(String ip) {
    this.ip = ip;
  }

  public String getRecaptchaSecretKey() {
    return recaptchaSecretKey;
  }

  public void setRecaptchaSecretKey(String recaptchaSecretKey) {
    this.recaptchaSecretKey = recaptchaSecretKey;
  }

  public Boolean getTesting() {
    return testing;
  }

  public void setTesting(Boolean testing) {
    this.testing = testing;
  }

  public boolean isStoreSessionLog() {
    return storeSessionLog;
  }

  public void setStoreSessionLog(boolean storeSessionLog) {
    this.storeSessionLog = storeSessionLog;
  }

  public Set<String> getDefaultRoles() {
    return defaultRoles;
  }

  public void setDefaultRoles(Set<String> defaultRoles) {
    this.defaultRoles = defaultRoles;
  }
  /**
   * Shared mutable instance filled by the static block below; changes made through its setters are
   * seen by every holder of this reference.
   */
  public static SistemConfig DEFAULT = new SistemConfig();

  static {
    DEFAULT.setConnectionName("java:app/jdbc/core");

    // 60 * 60 * 1000 = 3,600,000; below, 1000 * 60 * 60 * 24 = 86,400,000.
    DEFAULT.setSessionDuration(60 * 60 * 1000L);

    DEFAULT.setUserNeedVerication(false);

    DEFAULT.setPassRememberTimeExpiration(1000 * 60 * 60 * 24L);
    
    DEFAULT.setBlockedThreadCheckInterval(1000 * 60 * 2);


    // Draws code points from 48 to 122 and keeps only 48-57, 65-90 and 97-122, the ASCII digits
    // and letters; for example 60 is dropped and 55 becomes '7'. The first 15 kept values form the
    // key, so it differs on each class load unless a saved file already supplies one.
    Random random = new SecureRandom();
    //Clave alfanumérica aleatoria de 15 caracteres
    String generatedKey = random.ints(48, 123)
      .filter(i -> (i < 58) || i > 64 && i < 91 || i > 96)
      .limit(15)
      .collect(
        StringBuilder::new,
        (StringBuilder stringBuilderCollection, int i) -> {
          stringBuilderCollection.append((char) i);
        },
        StringBuilder::append
      )
      .toString();

    DEFAULT.setKey(generatedKey);

    DEFAULT.setStoreRequestLog(true);
    DEFAULT.setStoreSessionLog(true);
    DEFAULT.setThumbnail(new ThumbnailConfig(100, 100));
    DEFAULT.setDomain("");
    DEFAULT.setIp("172.31.0.130");
    DEFAULT.setTesting(Boolean.FALSE);
    DEFAULT.setHttps(false);
    // Copied into a HashSet so the set can grow or shrink, unlike the fixed-size list from
    // Arrays.asList.
    DEFAULT.setPublicPermissions(new HashSet<>(java.util.Arrays.asList("USER_LOGIN", "USER_LOGIN_ELTEBEX", "USER_LOGIN_CODE_ELTEBEX")));
    // Empty but non-null, so when DEFAULT is the readOrSave fallback a loaded config with no
    // defaultRoles receives this empty set instead of staying null.
    DEFAULT.setDefaultRoles(new HashSet<>());
  }

}
