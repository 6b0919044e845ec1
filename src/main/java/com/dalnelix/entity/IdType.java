/*
 * Pairs an identity document number with its type name. The constructor sets both, setters can
 * change either, and neither is checked, so null or empty values pass through unchanged.
 */
package com.dalnelix.entity;

public class IdType {
    private String idTypeNo;// 证件号码

    private String idTypeName;// 证件类型

    public IdType(String idTypeNo, String idTypeName) {
        super();
        this.idTypeNo = idTypeNo;
        this.idTypeName = idTypeName;
    }


    public String getIdTypeNo() {
        return idTypeNo;
    }

    public void setIdTypeNo(String idTypeNo) {
        this.idTypeNo = idTypeNo;
    }

    public String getIdTypeName() {
        return idTypeName;
    }

    public void setIdTypeName(String idTypeName) {
        this.idTypeName = idTypeName;
    }


}
