/*
 * Holds the bank card fields that the bank card recognizer checks after its native call; each
 * field is a public String and stays null until set.
 */
package cn.lansatec;

public class BankCardInfo2 extends BaseResult {

    /**
     * 卡号
     */
    public String cardNumber;

    /**
     * 银行名称
     */
    public String bankName;

    /**
     * 有效期
     */
    public String validDate;

    /**
     * 卡种类
     */
    public String cardType;

    /**
     * 银行代码
     */
    public String bankCode;

    /**
     * 卡等级
     */
    public String cardLevel;
}
