/*
 * Carries one identity card recognition outcome: an int result, the text fields read from the
 * card, and two JPEG byte arrays. The record is either empty apart from the result or copied from
 * an IdCardInfo2. The copying constructor renames the source fields to this class's names.
 * Afterwards any field can be replaced through setters that return the same instance, so calls can
 * be chained.
 */
package cn.lansatec.sdk.entity.ocr;

import cn.lansatec.IdCardInfo2;

public class IdCardInfo {
  /**
   * Filled from the source's cardSide field by the copying constructor, and 0 in the result-only
   * form.
   */
  private int cardType;
  private int result;

  private String name;
  private String gender;
  private String race;
  private String birth;
  private String address;
  /**
   * Neither constructor sets province or city; they stay null unless setProvince or setCity is
   * called.
   */
  private String province;
  private String city;
  private String id;
  private String authority;
  private String validdate1;
  private String validdate2;
  private byte[] jpgData;
  private byte[] faceJpgData;


  /**
   * Result-only form: every string and both byte arrays stay null and cardType stays 0.
   */
  public IdCardInfo(int result) {
    this.result = result;
  }

  /**
   * idCardInfo2 is dereferenced at once, so it must be non-null. Text fields map by meaning, e.g.
   * gender from sex, race from ethnicity, id from idNumber, authority from issueOffice, and
   * validdate1 and validdate2 from validFrom and validTo.
   */
  public IdCardInfo(IdCardInfo2 idCardInfo2, int result) {
    this.cardType = idCardInfo2.cardSide;
    this.result = result;
    this.name = idCardInfo2.name;
    this.gender = idCardInfo2.sex;
    this.race = idCardInfo2.ethnicity;
    this.birth = idCardInfo2.birthDate;
    this.address = idCardInfo2.address;
    this.id = idCardInfo2.idNumber;
    this.authority = idCardInfo2.issueOffice;
    this.validdate1 = idCardInfo2.validFrom;
    this.validdate2 = idCardInfo2.validTo;
    // jpgData keeps the source's portrait array by reference, so later writes to that array are
    // visible through getJpgData.
    this.jpgData = idCardInfo2.portrait;
    IdCardInfo2.PortraitCrop photo = idCardInfo2.photo;
    // The face crop is optional. With no photo, faceJpgData stays null; otherwise it holds the
    // bytes returned by photo.toJpeg().
    if ( photo != null){
      this.faceJpgData = photo.toJpeg();
    }
  }

  public String getAddress() {
    return address;
  }

  public String getAuthority() {
    return authority;
  }

  public String getBirth() {
    return birth;
  }

  public int getCardType() {
    return cardType;
  }

  public String getCity() {
    return city;
  }

  public byte[] getFaceJpgData() {
    return faceJpgData;
  }

  public String getGender() {
    return gender;
  }

  public String getId() {
    return id;
  }

  public byte[] getJpgData() {
    return jpgData;
  }

  public String getName() {
    return name;
  }

  public String getProvince() {
    return province;
  }

  public String getRace() {
    return race;
  }

  public int getResult() {
    return result;
  }

  public String getValiddate1() {
    return validdate1;
  }

  public String getValiddate2() {
    return validdate2;
  }

  /**
   * Every setter returns this, e.g. new IdCardInfo(0).setName(n).setId(i) builds a partly filled
   * record in one expression.
   */
  public IdCardInfo setAddress(String address) {
    this.address = address;
    return this;
  }

  public IdCardInfo setAuthority(String authority) {
    this.authority = authority;
    return this;
  }

  public IdCardInfo setBirth(String birth) {
    this.birth = birth;
    return this;
  }

  public IdCardInfo setCardType(int cardType) {
    this.cardType = cardType;
    return this;
  }

  public IdCardInfo setCity(String city) {
    this.city = city;
    return this;
  }

  public IdCardInfo setFaceJpgData(byte[] faceJpgData) {
    this.faceJpgData = faceJpgData;
    return this;
  }

  public IdCardInfo setGender(String gender) {
    this.gender = gender;
    return this;
  }

  public IdCardInfo setId(String id) {
    this.id = id;
    return this;
  }

  public IdCardInfo setJpgData(byte[] jpgData) {
    this.jpgData = jpgData;
    return this;
  }

  public IdCardInfo setName(String name) {
    this.name = name;
    return this;
  }

  public IdCardInfo setProvince(String province) {
    this.province = province;
    return this;
  }

  public IdCardInfo setRace(String race) {
    this.race = race;
    return this;
  }

  public IdCardInfo setResult(int result) {
    this.result = result;
    return this;
  }

  public IdCardInfo setValiddate1(String validdate1) {
    this.validdate1 = validdate1;
    return this;
  }

  public IdCardInfo setValiddate2(String validdate2) {
    this.validdate2 = validdate2;
    return this;
  }

  @Override
  public String toString() {
    // Both byte arrays are left out, so the length does not depend on image size; province and
    // city print as null when unset.
    return "IdCardInfo{" +
        "cardType=" + cardType +
        ", result=" + result +
        ", name='" + name + '\'' +
        ", gender='" + gender + '\'' +
        ", race='" + race + '\'' +
        ", birth='" + birth + '\'' +
        ", address='" + address + '\'' +
        ", province='" + province + '\'' +
        ", city='" + city + '\'' +
        ", id='" + id + '\'' +
        ", authority='" + authority + '\'' +
        ", validdate1='" + validdate1 + '\'' +
        ", validdate2='" + validdate2 + '\'' +
        '}';
  }
}
