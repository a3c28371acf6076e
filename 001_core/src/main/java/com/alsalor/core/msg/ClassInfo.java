/*
 * Holds the Spanish grammar forms used to talk about one kind of object: its gender, a lower-case
 * display name, and the matching article, plural article, possessive article, singular ending and
 * plural ending. The JSON constructor derives every form from the gender, while setters let any
 * single form be overridden afterwards. Msg uses articulo and name to build its action messages.
 * Each form can be read through both a getX method and a plain x() method, and both return the
 * same field.
 */
package com.alsalor.core.msg;

import com.alsalor.core.Gender;

import io.vertx.core.json.JsonObject;

public class ClassInfo {

    private Gender gender;
    private String name;
    private String clazz;
    private String articulo;
    private String articuloPlural;
    private String articuloPosesivo;
    private String end;
    private String endPlural;

    /**
     * Leaves every field null; object mapping such as the JsonObject.mapTo call in Msg depends on
     * a no-argument constructor followed by setters.
     */
    public ClassInfo() {

    }

    /**
     * Only gender, articulo and articuloPlural are filled in. articuloPosesivo, end and endPlural
     * stay null until they are set.
     */
    public ClassInfo(String name, String clazz) {
        this.name = name;
        this.clazz = clazz;
        gender = Gender.MALE;
        articulo = "el";
        articuloPlural = "los";
    }

    /**
     * Without "gender" the gender is MALE, as in the (name, clazz) constructor. An unknown value
     * makes valueOf throw IllegalArgumentException.
     * For "female", gender becomes FEMALE, which gives "la", "las", "de la", "a" and "as". clazz
     * is never read from the JSON.
     */
    public ClassInfo(JsonObject json) {
        if (json.containsKey("gender")) {
            this.gender = Gender.valueOf(json.getString("gender").toUpperCase());
        } else {
            this.gender = Gender.MALE;
        }
        if (json.containsKey("name")) {
            name = json.getString("name").toLowerCase();
        }

        articulo = gender.isMale() ? "el" : "la";
        articuloPlural = gender.isMale() ? "los" : "las";
        articuloPosesivo = gender.isMale() ? "del" : "de la";
        end = gender.isMale() ? "o" : "a";
        endPlural = gender.isMale() ? "os" : "as";

    }

    /**
     * @return the clazz
     */
    public String getClazz() {
        return clazz;
    }

    /**
     * @param articulo the articulo to set
     */
    public void setArticulo(String articulo) {
        this.articulo = articulo;
    }

    /**
     * @param articuloPlural the articuloPlural to set
     */
    public void setArticuloPlural(String articuloPlural) {
        this.articuloPlural = articuloPlural;
    }

    /**
     * @param clazz the clazz to set
     */
    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    /**
     * @return the articuloPosesivo
     */
    public String getArticuloPosesivo() {
        return articuloPosesivo;
    }

    /**
     * @param articuloPosesivo the articuloPosesivo to set
     */
    public void setArticuloPosesivo(String articuloPosesivo) {
        this.articuloPosesivo = articuloPosesivo;
    }

    /**
     * @return the end
     */
    public String getEnd() {
        return end;
    }

    /**
     * @param end the end to set
     */
    public void setEnd(String end) {
        this.end = end;
    }

    /**
     * @return the endPlural
     */
    public String getEndPlural() {
        return endPlural;
    }

    /**
     * @param endPlural the endPlural to set
     */
    public void setEndPlural(String endPlural) {
        this.endPlural = endPlural;
    }

    /**
     * The unprefixed accessors below return the same fields as the getX methods, so either style
     * reads identical values.
     */
    public String articuloPosesivo() {
        return articuloPosesivo;
    }

    public String articuloPlural() {
        return articuloPlural;
    }

    public String endPlural() {
        return endPlural;
    }

    public String end() {
        return end;
    }

    public String name() {
        return name;
    }

    public String articulo() {
        return articulo;
    }

    public Gender gender() {
        return gender;
    }

    /**
     * @return the articuloPlural
     */
    public String getArticuloPlural() {
        return articuloPlural;
    }

    /**
     * @return the articulo
     */
    public String getArticulo() {
        return articulo;
    }

    /**
     * @return the gender
     */
    public Gender getGender() {
        return gender;
    }

    /**
     * @param gender the gender to set
     */
    public void setGender(Gender gender) {
        this.gender = gender;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }
}
