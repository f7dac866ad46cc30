/*
 * Holds the ID card fields checked by the ID card recognizer, plus an optional portrait crop that
 * can be encoded to JPEG.
 */
package cn.lansatec;

import android.graphics.Bitmap;

import cn.lansatec.util.ImgUtil;

public class IdCardInfo2 extends BaseResult {

    /**
     * The recognizer does not read this field; it decides by the candidate's side instead.
     */
    public int cardSide;
    /**
     * 性别
     */
    public String sex;

    /**
     * 姓名
     */
    public String name;

    /**
     * 民族
     */
    public String nation;

    /**
     * 出生日期
     */
    public String birthDate;

    /**
     * 身份证号
     */
    public String idNumber;

    /**
     * 住址
     */
    public String address;

    /**
     * 人像信息
     */
    public PortraitCrop photo;

    public byte[] portrait;

    /**
     * 注册地址
     */
    public String registeredAddress;

    public String validTo;

    public String validFrom;

    /**
     * 民族
     */
    public String ethnicity;

    /**
     * 有效日期
     */
    public String validPeriod;

    /**
     * 签发单位
     */
    public String issueOffice;


    /**
     * 裁剪图信息类
     */
    public static class PortraitCrop {

        public byte[] bgrData;
        public Integer top;
        public Integer left;
        public Integer width;
        public Integer height;

        /**
         * Encodes the crop's BGR bytes as JPEG at quality 100; width and height must be set,
         * because they are Integers unboxed for the call.
         */
        public byte[] toJpeg(){
            return ImgUtil.bgrToBinary(bgrData, width, height, Bitmap.CompressFormat.JPEG, 100);
        }
    }
}
