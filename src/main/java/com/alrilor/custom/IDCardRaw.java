/*
 * Holds the decoded and raw results of reading an identity card as plain fields, grouped into
 * mainland, foreign and Hong Kong/Macao/Taiwan sets, plus shared photo, fingerprint, extra and
 * birthday-part fields. Callers create it with the no-arg constructor and fill it field by field
 * through setters. Nothing here validates or converts a value, or links one field to another. On
 * Android it is flattened by writeToParcel and rebuilt by the Parcel constructor through CREATOR,
 * and these two must walk the fields in the same order. It can also pass through standard Java
 * serialization, and three toString variants each print one group.
 */
package com.alrilor.custom;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Both Parcelable and Serializable. The Parcel path relies on the explicit field order below,
 * while Java serialization writes every non-transient field by name, so renaming a field breaks
 * previously serialized data but reordering declarations does not. No serialVersionUID is
 * declared, so the JVM derives one from the class shape, and any change to fields or methods
 * changes it.
 */
public class IDCardRaw implements Parcelable, Serializable {
    /**
     * Integer tag set by the caller and written first into the Parcel. It is 0 after the no-arg
     * constructor, and no method in this class reads it, so choosing which toString group applies
     * is left to the caller.
     */
    private int type;

    /**
     * 人员姓名
     */
    private String name;

    /**
     * 性别
     */
    private String sex;

    /**
     * 民族
     */
    private String nation;

    /**
     * 出生日期
     */
    private String birthday;

    /**
     * 家庭住址
     */
    private String address;

    /**
     * 身份证号
     */
    private String id;

    /**
     * 签发机关
     */
    private String office;

    /**
     * 有效期起始日期
     */
    private String startTime;

    /**
     * 有效期截止日期
     */
    private String endTime;

//香港、澳门或台湾身份证芯片数据
    /**
     * 姓名
     */
    private String hongkong_macao_taiwan_nameStr;
    /**
     * 性别
     */
    private String hongkong_macao_taiwan_sexStr;
    /**
     * 出生日期
     */
    private String hongkong_macao_taiwan_birth_dayStr;
    /**
     * 住所地址
     */
    private String hongkong_macao_taiwan_addressStr;

    /**
     * 身份证号
     */
    private String hongkong_macao_taiwan_idStr;

    /**
     * 签发机关
     */
    private String hongkong_macao_taiwan_officeStr;

    /**
     * 有效期起始日期
     */
    private String hongkong_macao_taiwan_expire_start_dayStr;

    /**
     * 有效期截止日期
     */
    private String hongkong_macao_taiwan_expire_end_dayStr;

    /**
     * 港澳通行证号码或者台湾通行证号码
     */
    private String hongkong_macao_taiwan_traffic_permit_numStr;

    /**
     * 签发次数
     */
    private String hongkong_macao_taiwan_sign_issue_timeStr;

    /**
     * 备用1
     */
    private String hongkong_macao_taiwan_reserved1;

    /**
     * 备用2
     */
    private String hongkong_macao_taiwan_reserved2;

    /**
     * 备用3
     */
    private String hongkong_macao_taiwan_reserved3;


    /**
     * Accessors for the Hong Kong/Macao/Taiwan group store and return the String reference as
     * given. Null is accepted, prints as "null" in toStringHMT and is written as a null string
     * into the Parcel.
     */
    public String getHongkong_macao_taiwan_nameStr() {
        return hongkong_macao_taiwan_nameStr;
    }

    public void setHongkong_macao_taiwan_nameStr(String hongkong_macao_taiwan_nameStr) {
        this.hongkong_macao_taiwan_nameStr = hongkong_macao_taiwan_nameStr;
    }

    public String getHongkong_macao_taiwan_sexStr() {
        return hongkong_macao_taiwan_sexStr;
    }

    public void setHongkong_macao_taiwan_sexStr(String hongkong_macao_taiwan_sexStr) {
        this.hongkong_macao_taiwan_sexStr = hongkong_macao_taiwan_sexStr;
    }

    public String getHongkong_macao_taiwan_birth_dayStr() {
        return hongkong_macao_taiwan_birth_dayStr;
    }

    public void setHongkong_macao_taiwan_birth_dayStr(String hongkong_macao_taiwan_birth_dayStr) {
        this.hongkong_macao_taiwan_birth_dayStr = hongkong_macao_taiwan_birth_dayStr;
    }

    public String getHongkong_macao_taiwan_addressStr() {
        return hongkong_macao_taiwan_addressStr;
    }

    public void setHongkong_macao_taiwan_addressStr(String hongkong_macao_taiwan_addressStr) {
        this.hongkong_macao_taiwan_addressStr = hongkong_macao_taiwan_addressStr;
    }

    public String getHongkong_macao_taiwan_idStr() {
        return hongkong_macao_taiwan_idStr;
    }

    public void setHongkong_macao_taiwan_idStr(String hongkong_macao_taiwan_idStr) {
        this.hongkong_macao_taiwan_idStr = hongkong_macao_taiwan_idStr;
    }

    public String getHongkong_macao_taiwan_officeStr() {
        return hongkong_macao_taiwan_officeStr;
    }

    public void setHongkong_macao_taiwan_officeStr(String hongkong_macao_taiwan_officeStr) {
        this.hongkong_macao_taiwan_officeStr = hongkong_macao_taiwan_officeStr;
    }

    public String getHongkong_macao_taiwan_expire_start_dayStr() {
        return hongkong_macao_taiwan_expire_start_dayStr;
    }

    public void setHongkong_macao_taiwan_expire_start_dayStr(String hongkong_macao_taiwan_expire_start_dayStr) {
        this.hongkong_macao_taiwan_expire_start_dayStr = hongkong_macao_taiwan_expire_start_dayStr;
    }

    public String getHongkong_macao_taiwan_expire_end_dayStr() {
        return hongkong_macao_taiwan_expire_end_dayStr;
    }

    public void setHongkong_macao_taiwan_expire_end_dayStr(String hongkong_macao_taiwan_expire_end_dayStr) {
        this.hongkong_macao_taiwan_expire_end_dayStr = hongkong_macao_taiwan_expire_end_dayStr;
    }

    public String getHongkong_macao_taiwan_traffic_permit_numStr() {
        return hongkong_macao_taiwan_traffic_permit_numStr;
    }

    public void setHongkong_macao_taiwan_traffic_permit_numStr(String hongkong_macao_taiwan_traffic_permit_numStr) {
        this.hongkong_macao_taiwan_traffic_permit_numStr = hongkong_macao_taiwan_traffic_permit_numStr;
    }

    public String getHongkong_macao_taiwan_sign_issue_timeStr() {
        return hongkong_macao_taiwan_sign_issue_timeStr;
    }

    public void setHongkong_macao_taiwan_sign_issue_timeStr(String hongkong_macao_taiwan_sign_issue_timeStr) {
        this.hongkong_macao_taiwan_sign_issue_timeStr = hongkong_macao_taiwan_sign_issue_timeStr;
    }
    /**
     * The reserved fields are opaque strings that nothing in this class parses. They are only
     * stored, parcelled in the order reserved1, reserved2, reserved3, and printed.
     */
    public void setHongkong_macao_taiwan_reserved1(String hongkong_macao_taiwan_reserved1) {
        this.hongkong_macao_taiwan_reserved1 = hongkong_macao_taiwan_reserved1;
    }

    public String getHongkong_macao_taiwan_reserved1() {
        return hongkong_macao_taiwan_reserved1;
    }

    public void setHongkong_macao_taiwan_reserved2(String hongkong_macao_taiwan_reserved2) {
        this.hongkong_macao_taiwan_reserved2 = hongkong_macao_taiwan_reserved2;
    }

    public String getHongkong_macao_taiwan_reserved2() {
        return hongkong_macao_taiwan_reserved2;
    }

    public void setHongkong_macao_taiwan_reserved3(String hongkong_macao_taiwan_reserved3) {
        this.hongkong_macao_taiwan_reserved3 = hongkong_macao_taiwan_reserved3;
    }

    public String getHongkong_macao_taiwan_reserved3() {
        return hongkong_macao_taiwan_reserved3;
    }








    /**
     * Returns the tag exactly as last set, with no range check; any int value round-trips through
     * the Parcel unchanged.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 外-英文名称
     */
    private String foreign_name;

    /**
     * 外-性别
     */
    private String foreign_sex;

    /**
     * 外-证件号码
     */
    private String foreign_id;

    /**
     * 外-国家代码
     */
    private String foreign_citizenship;

    /**
     * 外-中文名称
     */
    private String foreign_chinese_name;


    /**
     * 外-有效期起始日期
     */
    private String foreign_expire_start_day;

    /**
     * 外-有效期截止日期
     */
    private String foreign_expire_end_day;

    /**
     * 外-出生日期
     */
    private String foreign_birth_day;

    /**
     * 外-证件版本号
     */
    private String foreign_version_number;

    /**
     * 外-签发机关代码
     */
    private String foreign_department_code;

    /**
     * 外-证件类型标识
     */
    private String foreign_type_sign;

    /**
     * 外-备用
     */
    private String foreign_reserved;


    /**
     * The foreign-card accessors, one per line, follow the same pass-through rule with no trimming
     * or validation. Each of these values is printed only by toStringForeign.
     */
    public String getForeign_name() {return foreign_name;}
    public void setForeign_name(String foreign_name) {this.foreign_name = foreign_name;}
    public String getForeign_sex() {return foreign_sex;}
    public void setForeign_sex(String foreign_sex) {this.foreign_sex = foreign_sex;}
    public String getForeign_id() {return foreign_id;}
    public void setForeign_id(String foreign_id) {this.foreign_id = foreign_id;}
    public String getForeign_citizenship() {return foreign_citizenship;}
    public void setForeign_citizenship(String foreign_citizenship) {this.foreign_citizenship = foreign_citizenship;}
    public String getForeign_chinese_name() {return foreign_chinese_name;}
    public void setForeign_chinese_name(String foreign_chinese_name) {this.foreign_chinese_name = foreign_chinese_name;}
    public String getForeign_expire_start_day() {return foreign_expire_start_day;}
    public void setForeign_expire_start_day(String foreign_expire_start_day) {this.foreign_expire_start_day = foreign_expire_start_day;}
    public String getForeign_expire_end_day() {return foreign_expire_end_day;}
    public void setForeign_expire_end_day(String foreign_expire_end_day) {this.foreign_expire_end_day = foreign_expire_end_day;}
    public String getForeign_birth_day() {return foreign_birth_day;}
    public void setForeign_birth_day(String foreign_birth_day) {this.foreign_birth_day = foreign_birth_day;}
    public String getForeign_version_number() {return foreign_version_number;}
    public void setForeign_version_number(String foreign_version_number) {this.foreign_version_number = foreign_version_number;}
    public String getForeign_department_code() {return foreign_department_code;}
    public void setForeign_department_code(String foreign_department_code) {this.foreign_department_code = foreign_department_code;}
    public String getForeign_type_sign() {return foreign_type_sign;}
    public void setForeign_type_sign(String foreign_type_sign) {this.foreign_type_sign = foreign_type_sign;}
    public String getForeign_reserved() {return foreign_reserved;}
    public void setForeign_reserved(String foreign_reserved) {this.foreign_reserved = foreign_reserved;}



    /**
     * Photo held as a string, kept separately from the photoData and photoRawData arrays. Nothing
     * here converts between them, so setting one leaves the others unchanged, and callers must
     * keep them consistent if they need to.
     */
    private String photoDataHexStr;

    public String getPhotoDataHexStr() {return photoDataHexStr;}
    public void setPhotoDataHexStr(String photoDataHexStr) {this.photoDataHexStr = photoDataHexStr;}
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOffice() {
        return office;
    }

    public void setOffice(String office) {
        this.office = office;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * Returns the stored array itself rather than a copy. A caller that modifies the result also
     * changes what this object later parcels, serializes and prints, and the same holds for every
     * byte[] getter and setter in this class.
     */
    public byte[] getPhotoData() {
        return photoData;
    }

    public void setPhotoData(byte[] photoData) {
        this.photoData = photoData;
    }

    public byte[] getFingerprintData() {
        return fingerprintData;
    }

    public void setFingerprintData(byte[] fingerprintData) {
        this.fingerprintData = fingerprintData;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    /**
     * 生日，年
     */
    private  String birthday_year;

    /**
     * The birthday parts are independent of birthday: setting birthday does not split it, and
     * setting these does not rebuild it. Each part must be filled by the caller.
     */
    public void setBirthday_year(String birthday_year) {this.birthday_year = birthday_year;}
    public String getBirthday_year() {return birthday_year;}

    /**
     * 生日，月
     */
    private  String birthday_month;

    public void setBirthday_month(String birthday_month) {this.birthday_month = birthday_month;}

    public String getBirthday_month() {return birthday_month;}

    /**
     * 生日，日
     */
    private  String birthday_day;

    public void setBirthday_day(String birthday_day) {
        this.birthday_day = birthday_day;
    }

    public String getBirthday_day() {
        return birthday_day;
    }

    /**
     * 文字信息
     */
    private byte[] textRawData;

    /**
     * The four raw arrays sit beside the decoded fields and travel through the Parcel and Java
     * serialization, but none of the toString methods prints them.
     */
    public void setTextRawData(byte[] textRawData) {
        this.textRawData = textRawData;
    }

    public byte[] getTextRawData() {
        return textRawData;
    }

    /**
     * 照片信息
     */
    private byte[] photoRawData;

    public void setPhotoRawData(byte[] photoRawData) {
        this.photoRawData = photoRawData;
    }

    public byte[] getPhotoRawData() {
        return photoRawData;
    }

    /**
     * 指纹信息
     */
    private byte[] fingerRawData;

    public void setFingerRawData(byte[] fingerRawData) {
        this.fingerRawData = fingerRawData;
    }

    public byte[] getFingerRawData() {
        return fingerRawData;
    }

    /**
     * 其他信息
     */
    private byte[] extraRawData;

    public void setExtraRawData(byte[] extraRawData) {
        this.extraRawData = extraRawData;
    }

    public byte[] getExtraRawData() {
        return extraRawData;
    }

    /**
     * Declared after their accessors, which Java allows. Their position affects neither the Parcel
     * layout, which writeToParcel fixes, nor Java serialization, which matches fields by name.
     */
    private byte[] photoData; // 头像数据
    private byte[] fingerprintData; // 指纹数据
    private String extraData; // 其他信息

    /**
     * Leaves every reference field null and type at 0; callers populate the object through the
     * setters.
     */
    public IDCardRaw()
    {

    }

    /**
     * Rebuilds an instance by reading one value per field in exactly the sequence writeToParcel
     * wrote them. A Parcel stores no field names, so a single skipped or swapped read shifts every
     * later value into the wrong field. This constructor is protected and reached through
     * CREATOR.createFromParcel. A null written by writeString or writeByteArray comes back as null
     * from readString or createByteArray.
     */
    protected IDCardRaw(Parcel in)
    {
        // The int tag comes first, then the nine mainland strings.
        type = in.readInt();
        name = in.readString();
        sex = in.readString();
        nation = in.readString();
        birthday = in.readString();
        address = in.readString();
        id = in.readString();
        office = in.readString();
        startTime = in.readString();
        endTime = in.readString();

        // Twelve foreign strings, in the same order they are written after endTime.
        foreign_name = in.readString();
        foreign_sex = in.readString();
        foreign_id = in.readString();
        foreign_citizenship = in.readString();
        foreign_chinese_name = in.readString();
        foreign_expire_start_day = in.readString();
        foreign_expire_end_day = in.readString();
        foreign_birth_day = in.readString();
        foreign_version_number = in.readString();
        foreign_department_code = in.readString();
        foreign_type_sign = in.readString();
        foreign_reserved = in.readString();



        // Thirteen Hong Kong/Macao/Taiwan strings, ending with the three reserved slots.
        hongkong_macao_taiwan_nameStr = in.readString();
        hongkong_macao_taiwan_sexStr = in.readString();
        hongkong_macao_taiwan_birth_dayStr = in.readString();
        hongkong_macao_taiwan_addressStr = in.readString();
        hongkong_macao_taiwan_idStr = in.readString();
        hongkong_macao_taiwan_officeStr = in.readString();
        hongkong_macao_taiwan_expire_start_dayStr = in.readString();
        hongkong_macao_taiwan_expire_end_dayStr = in.readString();
        hongkong_macao_taiwan_traffic_permit_numStr = in.readString();
        hongkong_macao_taiwan_sign_issue_timeStr = in.readString();
        hongkong_macao_taiwan_reserved1 = in.readString();
        hongkong_macao_taiwan_reserved2 = in.readString();
        hongkong_macao_taiwan_reserved3 = in.readString();



        // Strings and byte arrays alternate here, so each read must use the matching method. Use
        // createByteArray where writeByteArray was used and readString where writeString was used,
        // or the remaining reads fall out of step.
        photoDataHexStr = in.readString();
        photoData = in.createByteArray();
        fingerprintData = in.createByteArray();
        extraData = in.readString();
        textRawData = in.createByteArray();
        photoRawData = in.createByteArray();
        fingerRawData = in.createByteArray();
        extraRawData = in.createByteArray();

        // The birthday parts are the last three values. A new field should be appended after them
        // in both this constructor and writeToParcel to keep the two in step.
        birthday_year = in.readString();//生日，年
        birthday_month = in.readString();//生日，月
        birthday_day = in.readString();//生日，日

    }


    /**
     * Builds a debug string from the mainland fields plus photoDataHexStr, photoData,
     * fingerprintData and extraData. Null strings print as "null", and Arrays.toString prints each
     * byte as a signed decimal. For example, bytes 0xFF, 0x00, 0x10 appear as [-1, 0, 16], and a
     * large photo array yields a very long string.
     */
    public String toStringChina() {
        return "IDCardChina{" +
                "name='" + name + '\'' +
                ", sex='" + sex + '\'' +
                ", nation='" + nation + '\'' +
                ", birthday='" + birthday + '\'' +
                ", address='" + address + '\'' +
                ", id='" + id + '\'' +
                ", office='" + office + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", photoDataHexStr='" + photoDataHexStr + '\'' +
                ", photoData=" + Arrays.toString(photoData) +
                ", fingerprintData=" + Arrays.toString(fingerprintData) +
                ", extraData='" + extraData + '\'' +
                '}';
    }


    /**
     * Prints only the twelve foreign fields; type, the photo data and the raw arrays are left out.
     */
    public String toStringForeign() {
        return "IDCardForeign{" +
                "Foreign_name='" + foreign_name + '\'' +
                ", sex='" + foreign_sex + '\'' +
                ", id='" + foreign_id + '\'' +
                ", Foreign_citizenship='" + foreign_citizenship + '\'' +
                ", Foreign_chinese_name='" + foreign_chinese_name + '\'' +
                ", Foreign_expire_start_day='" + foreign_expire_start_day + '\'' +
                ", Foreign_expire_end_day='" + foreign_expire_end_day + '\'' +
                ", Foreign_birth_day='" + foreign_birth_day + '\'' +
                ", Foreign_version_number='" + foreign_version_number + '\'' +
                ", Foreign_department_code='" + foreign_department_code + '\'' +
                ", Foreign_type_sign='" + foreign_type_sign + '\'' +
                ", Foreign_reserved='" + foreign_reserved + '\'' +
                '}';
    }


    /**
     * Prints only the thirteen Hong Kong/Macao/Taiwan fields in their declared order, using short
     * labels rather than field names, for example passNumber for
     * hongkong_macao_taiwan_traffic_permit_numStr and passCount for
     * hongkong_macao_taiwan_sign_issue_timeStr.
     */
    public String toStringHMT() {
        return "IDCardHMT{" +
                "name'" + hongkong_macao_taiwan_nameStr + '\'' +
                ", sex='" + hongkong_macao_taiwan_sexStr + '\'' +
                ", birthday=" + hongkong_macao_taiwan_birth_dayStr + '\'' +
                ", address=" + "'" + hongkong_macao_taiwan_addressStr + '\'' +
                ", id='" + hongkong_macao_taiwan_idStr + '\'' +
                ", department='" + hongkong_macao_taiwan_officeStr + '\'' +
                ", startTime='" + hongkong_macao_taiwan_expire_start_dayStr + '\'' +
                ", endTime='" + hongkong_macao_taiwan_expire_end_dayStr + '\'' +
                ", passNumber='" + hongkong_macao_taiwan_traffic_permit_numStr + '\'' +
                ", passCount='" + hongkong_macao_taiwan_sign_issue_timeStr + '\'' +
                ", reserve1='" + hongkong_macao_taiwan_reserved1 + '\'' +
                ", reserve2='" + hongkong_macao_taiwan_reserved2 + '\'' +
                ", reserve3='" + hongkong_macao_taiwan_reserved3 + '\'' +
                '}';
    }



    /**
     * Returns 0 because the Parcel carries only ints, strings and byte arrays, with no file
     * descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    // Write order must match the read order of IDCardRaw(Parcel)
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags argument is not consulted, and every field is written unconditionally, null
        // included. The reader therefore always consumes a fixed sequence: one int, then 39
        // strings and 6 byte arrays in the interleaving below.
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(sex);
        dest.writeString(nation);
        dest.writeString(birthday);
        dest.writeString(address);
        dest.writeString(id);
        dest.writeString(office);
        dest.writeString(startTime);
        dest.writeString(endTime);

        dest.writeString(foreign_name);
        dest.writeString(foreign_sex);
        dest.writeString(foreign_id);
        dest.writeString(foreign_citizenship);
        dest.writeString(foreign_chinese_name);
        dest.writeString(foreign_expire_start_day);
        dest.writeString(foreign_expire_end_day);
        dest.writeString(foreign_birth_day);
        dest.writeString(foreign_version_number);
        dest.writeString(foreign_department_code);
        dest.writeString(foreign_type_sign);
        dest.writeString(foreign_reserved);



        dest.writeString(hongkong_macao_taiwan_nameStr);
        dest.writeString(hongkong_macao_taiwan_sexStr);
        dest.writeString(hongkong_macao_taiwan_birth_dayStr);
        dest.writeString(hongkong_macao_taiwan_addressStr);
        dest.writeString(hongkong_macao_taiwan_idStr);
        dest.writeString(hongkong_macao_taiwan_officeStr);
        dest.writeString(hongkong_macao_taiwan_expire_start_dayStr);
        dest.writeString(hongkong_macao_taiwan_expire_end_dayStr);
        dest.writeString(hongkong_macao_taiwan_traffic_permit_numStr);
        dest.writeString(hongkong_macao_taiwan_sign_issue_timeStr);
        dest.writeString(hongkong_macao_taiwan_reserved1);
        dest.writeString(hongkong_macao_taiwan_reserved2);
        dest.writeString(hongkong_macao_taiwan_reserved3);

        // photoDataHexStr and extraData are strings placed between the array writes; their
        // positions here define the layout the constructor expects.
        dest.writeString(photoDataHexStr);
        dest.writeByteArray(photoData);
        dest.writeByteArray(fingerprintData);
        dest.writeString(extraData);
        dest.writeByteArray(textRawData);
        dest.writeByteArray(photoRawData);
        dest.writeByteArray(fingerRawData);
        dest.writeByteArray(extraRawData);

        dest.writeString(birthday_year);
        dest.writeString(birthday_month);
        dest.writeString(birthday_day);

    }

    /**
     * Android locates this public static final field named CREATOR by reflection when unparcelling
     * an IDCardRaw, so its name and modifiers must stay as they are.
     */
    public static final Creator<IDCardRaw> CREATOR = new Creator<IDCardRaw>() {
        @Override
        public IDCardRaw createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which holds the read order.
            return new IDCardRaw(in);
        }

        @Override
        public IDCardRaw[] newArray(int size) {
            // Returns an array of the requested length filled with nulls, used when a Parcel
            // carries an array of these objects.
            return new IDCardRaw[size];
        }
    };

}
