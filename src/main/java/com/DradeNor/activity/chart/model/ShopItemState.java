/*
 * Shop item extended with download-task state. Product fields are inherited from ShopItem, while
 * every StateHolder method is forwarded to a separate holder kept in mStateHolder. The holder
 * starts out null, so setStateHolder must be called before any state getter or setter, or those
 * calls throw NullPointerException. Swapping the holder changes the item's apparent download state
 * without touching its product data; ShopItemUtils.getState does this when it sees task code 4.
 */
package com.DradeNor.activity.chart.model;

import com.DradeNor.database.model.ShopItem;
import com.DradeNor.downloadmanager.state.StateHolder;

import java.io.Serializable;

public class ShopItemState extends ShopItem implements StateHolder, Serializable {

    /**
     * Delegate for all StateHolder calls; null until setStateHolder runs.
     */
    public StateHolder mStateHolder;

    public ShopItemState(int productId, String productCode, String name, final String subname, final String description, final String summary, final String category,
                         final boolean bundle, final String picture, final float usd, final float gbr, final float eur,
                         final String user_email, final boolean purchased, final long expire_data,
                         final long fileSize, final boolean hasUpdate, final boolean active,
                         final String licensePeriod) {
        super(productId, productCode, name, subname, description, summary, category, bundle, picture, usd, gbr, eur, user_email, purchased, expire_data, fileSize, hasUpdate, active, licensePeriod);
    }

    /**
     * Copies each field value out of an existing ShopItem; the new object has no state holder yet.
     */
    public ShopItemState(ShopItem item) {
        super(item.getProductId(), item.getProductCode(), item.getName(), item.getSubname(), item.getDescription(), item.getSummary(), item.getCategory(),
                item.isBundle(), item.getPicture(), item.getPriceUSD(), item.getPriceGRB(), item.getPriceEUR(), item.getUserEmail(), item.isPurchased(),
                item.getExpireData(), item.getFileSize(), item.hasUpdate(), item.isActive(), item.getLicensePeriod());
    }


    @Override
    public long getTaskId() {
        return mStateHolder.getTaskId();
    }

    @Override
    public long getDownloadedSize() {
        return mStateHolder.getDownloadedSize();
    }

    @Override
    public void setDownloadedSize(long size) {
        mStateHolder.setDownloadedSize(size);
    }

    @Override
    public long getTotalSize() {
        return mStateHolder.getTotalSize();
    }

    @Override
    public void setTotalSize(long size) {
        mStateHolder.setTotalSize(size);
    }

    @Override
    public int getStateCode() {
        return mStateHolder.getStateCode();
    }

    @Override
    public void setStateCode(int stateCode) {
        mStateHolder.setStateCode(stateCode);
    }

    @Override
    public void setInfo(String info) {
        mStateHolder.setInfo(info);
    }

    @Override
    public String getInfo() {
        return mStateHolder.getInfo();
    }

    @Override
    public void setFilePath(String filePath) {
        mStateHolder.setFilePath(filePath);
    }

    @Override
    public String getFilePath() {
        return mStateHolder.getFilePath();
    }

    @Override
    public void setExtra(String extra) {
        mStateHolder.setExtra(extra);
    }

    @Override
    public String getExtra() {
        return mStateHolder.getExtra();
    }

    /**
     * The parameter is named position, but it is passed on as the task id.
     */
    @Override
    public void setTaskId(long position) {
        mStateHolder.setTaskId(position);
    }

    @Override
    public void setTaskType(int type) {
        mStateHolder.setTaskType(type);
    }

    @Override
    public int getTaskType() {
        return mStateHolder.getTaskType();
    }

    /**
     * The email goes both to the inherited ShopItem field and to the holder, so the two stay
     * equal; this is the only override that also changes ShopItem state.
     */
    @Override
    public void setUserEmail(String user_email) {
        super.setUserEmail(user_email);
        mStateHolder.setUserEmail(user_email);
    }

    /**
     * Plain replacement: later state reads come from the new holder, and no values are copied over
     * from the old one.
     */
    public void setStateHolder(StateHolder stateHolder) {
        mStateHolder = stateHolder;
    }
}
