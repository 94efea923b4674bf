/*
 * Background job that loads shop items for an email and a list of SKUs from the local database and
 * posts them as a ProductSourceJobEvent. The query runs in onExecuteRequest, onHandleResponse is
 * empty, and the event is sent only from onJobStatusUpdate when status is 2.
 */
package com.DradeNor.features.manager.job;

import apinew.HttpException403;
import apinew.jobs.BaseCommunicationRRJob;

import com.DradeNor.database.Db;
import com.DradeNor.database.model.ShopItem;
import com.DradeNor.features.manager.sources.product.ProductSourceJobEvent;
import com.birbit.android.jobqueue.Params;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LoadProductFeaturesJob extends BaseCommunicationRRJob<List<ShopItem>> {

    // =============================================================================
    // Constants
    // =============================================================================
    public static final String TAG = LoadProductFeaturesJob.class.getSimpleName();

    // =============================================================================
    // Fields
    // =============================================================================
    public final String mEmail;
    /**
     * SKUs whose shop items are requested; passed unchanged to the query.
     */
    public final List<String> mSkuList;

    // =============================================================================
    // Constructor
    // =============================================================================
    public LoadProductFeaturesJob(String email, List<String> sku) {
        // Priority 10, tagged with TAG, the same settings as LoadBriefingOnlyFeatureJob.
        super(TAG, new Params(10).addTags(TAG));
        mEmail = email;
        mSkuList = sku;
    }

    private List<ShopItem> doWork(String email, List<String> sku) {
        return Db.getShopItemsSQL().getShopItems(email, sku);
    }

    @Override
    public List<ShopItem> onExecuteRequest() throws Exception {
        return doWork(mEmail, mSkuList);
    }

    @Override
    public void onHandleResponse(List<ShopItem> response) throws HttpException403 {
    }

    @Override
    public void onJobStatusUpdate(int status, List<ShopItem> response, String mesage) {
        // Other statuses post nothing, so a listener waiting on ProductSourceJobEvent gets no
        // event for them.
        switch (status){
            case 2:
                EventBus.getDefault().post(new ProductSourceJobEvent(mEmail, response));
                break;
        }
    }

}
