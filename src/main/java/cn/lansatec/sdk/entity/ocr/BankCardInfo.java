/*
 * Carries one bank card recognition outcome: an int result and, when recognition produced data,
 * the bank and card strings copied from a BankCardInfo2 together with the card image bytes.
 */
package cn.lansatec.sdk.entity.ocr;

import cn.lansatec.BankCardInfo2;

public class BankCardInfo {
  private int result;
  private String bankName;
  private String cardName;
  private String cardType;
  private String cardNumber;
  private byte[] jpgData;

  /**
   * Result-only form for outcomes with no card data; every string and jpgData stay null.
   */
  public BankCardInfo(int result) {
    this.result = result;
  }

  /**
   * bankCardInfo2 is dereferenced without a check, so it must be non-null. cardName is filled from
   * its validDate field, and jpgData keeps the caller's array reference.
   */
  public BankCardInfo(BankCardInfo2 bankCardInfo2, int result, byte[] jpgData) {
    this.result = result;
    bankName = bankCardInfo2.bankName;
    cardName= bankCardInfo2.validDate;
    cardType = bankCardInfo2.cardType;
    cardNumber = bankCardInfo2.cardNumber;
    this.jpgData = jpgData;
  }


  public String getBankName() {
    return bankName;
  }

  public String getCardName() {
    return cardName;
  }

  public String getCardNumber() {
    return cardNumber;
  }

  public String getCardType() {
    return cardType;
  }

  public byte[] getJpgData() {
    return jpgData;
  }

  public int getResult() {
    return result;
  }

  public void setBankName(String bankName) {
    this.bankName = bankName;
  }

  public void setCardName(String cardName) {
    this.cardName = cardName;
  }

  public void setCardNumber(String cardNumber) {
    this.cardNumber = cardNumber;
  }

  public void setCardType(String cardType) {
    this.cardType = cardType;
  }

  /**
   * Unlike the other setters this one returns this, so it can be chained after the result-only
   * constructor.
   */
  public BankCardInfo setJpgData(byte[] jpgData) {
    this.jpgData = jpgData;
    return this;
  }

  public void setResult(int result) {
    this.result = result;
  }



  @Override
  public String toString() {
    // jpgData is left out, so the string does not grow with the image.
    return "BankCardInfo{" +
        "result=" + result +
        ", bankName='" + bankName + '\'' +
        ", cardName='" + cardName + '\'' +
        ", cardType='" + cardType + '\'' +
        ", cardNumber='" + cardNumber + '\'' +
        '}';
  }
}
