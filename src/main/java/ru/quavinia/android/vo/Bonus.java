/*
 * Room row of the current_bonus table holding one coin bonus: an id, multiplier, expiry, title,
 * image and personal flag. Only the row id has a setter; every other field is fixed by the
 * constructor.
 */
package ru.quavinia.android.vo;

import android.net.Uri;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * A coin bonus: purchases are multiplied by coef until expire. A personal bonus is kept over a
 * general one.
 */
@Entity(tableName = "current_bonus")
public class Bonus {

    /**
     * Local row id, left null by the constructor so Room generates it on insert; setId lets Room
     * fill it when reading a row.
     */
    @PrimaryKey(autoGenerate = true)
    private Long id;

    @ColumnInfo(name = "bonus_id")
    private String bonusId;

    private Integer coef;

    private Date expire;

    private String title;

    @ColumnInfo(name = "image_url")
    private Uri imageUrl;

    /**
     * Boxed Boolean, so besides true and false it may also be null.
     */
    @ColumnInfo(name = "is_personal")
    private Boolean isPersonal;

    public Bonus(String bonusId, Integer coef, Date expire, String title, Uri imageUrl, Boolean isPersonal) {
        this.bonusId = bonusId;
        this.coef = coef;
        this.expire = expire;
        this.title = title;
        this.imageUrl = imageUrl;
        this.isPersonal = isPersonal;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBonusId() {
        return bonusId;
    }

    public Integer getCoef() {
        return coef;
    }

    public Date getExpire() {
        return expire;
    }

    public String getTitle() {
        return title;
    }

    public Uri getImageUrl() {
        return imageUrl;
    }

    public Boolean getIsPersonal() {
        return isPersonal;
    }
}
