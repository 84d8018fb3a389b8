/*
 * Represents an order line for a minimum sale unit: user id, unit code, quantity, checked flag and
 * the unit itself. The unit can be given directly or looked up later from its code through
 * MinSaleUnitManager, and the whole entity can travel in a Parcel.
 */
package com.zalrivo.mobvdt200.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrivo.mobvdt200.diagstate.MinSaleUnitManager;

public class MinOrderEntity implements Parcelable {
    private String userId;
    private String code;
    private int num;
    private boolean checked;
    private MinSaleUnitEntity minSaleUnitEntity;
    
    public MinOrderEntity() {
    }
    
    public MinOrderEntity(String userId, String code, int num, boolean checked) {
        this.userId = userId;
        this.code = code;
        this.num = num;
        this.checked = checked;
    }
    
    /**
     * The convenience constructors all end in the three-argument one, with quantity 1 and a null
     * user id when those are omitted.
     */
    public MinOrderEntity(MinSaleUnitEntity unitEntity) {
        this(unitEntity, 1);
    }
    
    public MinOrderEntity(String userId, MinSaleUnitEntity unitEntity) {
        this(userId, unitEntity, 1);
    }
    
    public MinOrderEntity(MinSaleUnitEntity unitEntity, int num) {
        this(null, unitEntity, num);
    }
    
    public MinOrderEntity(String userId, MinSaleUnitEntity unitEntity, int num) {
        // With a null unit nothing is assigned, not even userId: code stays null, num 0 and
        // checked false. Otherwise the code is copied from the unit and the line starts checked.
        if (unitEntity != null) {
            this.userId = userId;
            this.minSaleUnitEntity = unitEntity;
            this.code = minSaleUnitEntity.getCode();
            this.num = num;
            checked = true;
        }
    }
    
    public String getUserId() {
        return userId;
    }
    
    public void setUserId(String userId) {
        this.userId = userId;
    }
    
    public String getCode() {
        return code;
    }
    
    public void setCode(String code) {
        this.code = code;
    }
    
    public int getNum() {
        return num;
    }
    
    public void setNum(int num) {
        this.num = num;
    }
    
    public boolean isChecked() {
        return checked;
    }
    
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
    
    public MinSaleUnitEntity getMinSaleUnitEntity() {
        // Without a code there is nothing to look up, so null is returned.
        if (code == null) return null;
        // Lazy lookup, cached once found; a null result from findByCode is not cached, so the next
        // call searches again.
        if (minSaleUnitEntity == null)
            this.minSaleUnitEntity = MinSaleUnitManager.getInstance().findByCode(code);
        return minSaleUnitEntity;
    }
    
    public void setMinSaleUnitEntity(MinSaleUnitEntity minSaleUnitEntity) {
        this.minSaleUnitEntity = minSaleUnitEntity;
    }
    
    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.code);
        dest.writeInt(this.num);
        // The flag travels as byte 1 or 0; the reading constructor treats only 1 as true.
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.minSaleUnitEntity, flags);
    }
    
    /**
     * Reads fields in exactly the order writeToParcel wrote them; reordering either side shifts
     * every later field.
     */
    protected MinOrderEntity(Parcel in) {
        this.userId = in.readString();
        this.code = in.readString();
        this.num = in.readInt();
        this.checked = in.readByte() == 1;
        // Uses MinSaleUnitEntity's class loader so the nested Parcelable can be instantiated.
        this.minSaleUnitEntity = in.readParcelable(
            MinSaleUnitEntity.class.getClassLoader());
    }
    
    public static final Parcelable.Creator<MinOrderEntity> CREATOR = new Parcelable.Creator<MinOrderEntity>() {
        @Override
        public MinOrderEntity createFromParcel(Parcel source) {
            return new MinOrderEntity(source);
        }
        
        @Override
        public MinOrderEntity[] newArray(int size) {
            return new MinOrderEntity[size];
        }
    };
}
