/*
 * Keeps the merchant's VAT rates as the raw JSON "result" array of a backend response, and serves
 * them to the UI as kcVat objects sorted with the highest rate first. Responses to get-vats and
 * update-vats requests arrive through listeners registered on rpcManager and replace the JSON in
 * recover. Local edits (addVat, action_deleteItem) change the same array in place, and
 * action_updateVats sends it back. Each change clears mVatsCache and dispatches
 * kcEventVatsUpdated, so atomic_get rebuilds the sorted list from the JSON on the next read.
 */
package com.fenvevo.merchant.Models;

import com.fenvevo.merchant.Network.rpcActions.rpcActionGetVats;
import com.fenvevo.merchant.Network.rpcActions.rpcActionUpdateVats;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventGetVats;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventUpdateVats;
import com.fenvevo.merchant.Network.rpcManager;
import com.fenvevo.merchant.jsonRpcUtilities.jsonUtil;
import com.fenvevo.merchant.legacyEvents.EventDispatcher;
import com.fenvevo.merchant.legacyEvents.kcEvent;
import com.fenvevo.merchant.ui.Views.SegmentedButton;
import com.fenvevo.merchant.util.BackendMoneyFormatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VatsModel extends EventDispatcher<kcEvent> implements EventDispatcher.kcEventListener
{
	
	
	public static final int NO_VAT_ID = -1;

    private static final String TAG = "kcVatsModel";
    /**
     * Random per instance, so that unRegisterListeners removes only the listeners this model
     * added, all of which share this one key.
     */
    private final String mEventListenerKey = UUID.randomUUID().toString();

    /**
     * Wraps the last successful response. It is null until recover or
     * initialiseVatsObjectForTesting runs, and while it is null the list readers return an empty
     * list.
     */
    private kcObject mVats = null;
    /**
     * Sorted list derived from mVats; null means stale, and atomic_get rebuilds it lazily.
     * Anything that changes the JSON must set it to null.
     */
    private ArrayList<kcVat> mVatsCache = null;

	/**
	 * Gives the model an empty "result" array without a network call, so addVat has an array to
	 * append to and the list readers return an empty list.
	 */
	final void initialiseVatsObjectForTesting() throws JSONException
	{
		JSONObject responseObject = new JSONObject();
        responseObject.put("result", new JSONArray());

        mVats = new kcObject();
        mVats.fromJson(responseObject);
	}

    public final kcObject getObject()
    {
        return mVats;
    }

    /**
     * For callers that changed the JSON from getObject directly: drops the cache so the next read
     * reflects the edit, then notifies listeners with no rpc event attached.
     */
    public final void notifyDataChanged()
    {
        mVatsCache = null;
        kcEventVatsUpdated event = new kcEventVatsUpdated(null);
        sendEvent(event);
    }

    /**
     * Returns 0 when there are no vats. The list is copied before sorting so the shared cached
     * list keeps its rate order; the result is the id that kcObject.sortObjects puts first, which
     * need not be the highest rate.
     */
    public final int getDefaultVatId() {
        ArrayList<kcVat> vats = getList();
        if(vats.isEmpty()) {
            return 0;
        }
        ArrayList<kcVat> sortedVats = new ArrayList<kcVat>(vats);
        kcObject.sortObjects(sortedVats);
        return sortedVats.get(0).getId();
    }

    public final int getCount()
    {
        return getList().size();
    }

    public final void recover(rpcEventGetVats  event)
    {
        // Clearing first means that even an error response makes the next read rebuild from the
        // unchanged mVats.
        mVatsCache = null;

        if (event == null || event.isError())
        {
            // On failure the previous data stays and no update event is sent.
            return;
        }

        // replace member variable
        mVats = new kcObject();
        mVats.fromJson(event.jsonObject());

        final int backendRoundFactor = 1;

        // Re-store each vat with its rate converted to a double tax value.

        JSONArray vatArray = jsonUtil.getArrayObject(getObject().getJsonObject(), "result");
        if (vatArray != null) {
            JSONArray vatArrayDouble = new JSONArray();
            // Looping from the end builds vatArrayDouble in the reverse of the backend order;
            // getList sorts by rate, so only the raw JSON order changes. Entries that are not
            // objects are dropped.
            for (int i = vatArray.length()-1; i >= 0; i--) {
                JSONObject vatObject = (JSONObject) jsonUtil.getObjectFrom(vatArray, i);
                if (vatObject != null) {
                    final kcVat vat = new kcVat(vatObject);
                    vat.setTax(BackendMoneyFormatUtils.asDouble(vat.getRate(backendRoundFactor)));
                    vatArrayDouble.put(vat.getJsonObject());
                }
            }
            // Replaces the array inside mVats, so getObject and the cache rebuild both see the
            // converted entries.
            jsonUtil.setObject(getObject().getJsonObject(), "result", vatArrayDouble);
        }

        // The event carries the response, while local changes send null.
        sendEvent(new kcEventVatsUpdated(event));
    }

    public final ArrayList<kcVat> getList()
    {
        // Returns the shared cached list itself; a caller that modifies it changes what every
        // later reader sees until the cache is cleared.
        return atomic_get();
    }

    public final kcVat getEntity(final int  id)
    {
        // An unknown id yields kcVat.sNoVat rather than null.
        kcVat entityToReturn = kcVat.sNoVat;

        ArrayList<kcVat> vats = getList();
        for (kcVat vat : vats)
        {
            if (vat.getId() == id)
            {
                entityToReturn = vat;
                break;
            }
        }

        return entityToReturn;
    }

    /**
     * The index is into the rate-sorted list, so index 0 is the highest rate; an index out of
     * range yields null.
     */
    public final kcVat getEntityFrom(int index)
    {
        ArrayList<kcVat> list = getList();
        if (index >= 0 && index < list.size())
        {
            return getList().get(index);
        }
        return null;
    }

    /**
     * Sends the whole current array, including local additions and deletions, to the backend.
     * Returns false and sends nothing when no response is loaded or it has no "result" array. The
     * reply arrives as rpcEventUpdateVats and goes to recover.
     */
    public final boolean action_updateVats(Object targetView)
    {

        JSONArray resultArray = null;
        if(getObject() != null)
        {
            resultArray = getObject().getJsonObject().optJSONArray("result");
        }
        final boolean has_result = (resultArray != null ? true : false);
        if (has_result == true)
        {

            rpcActionUpdateVats action = new rpcActionUpdateVats(resultArray);
            rpcManager.Instance().postAction(action, true, null, targetView);
        }
        return has_result;
    }

    /**
     * Appends the vat's JSON to the in-memory array only; nothing reaches the backend until
     * action_updateVats. Returns false for a null vat or when no array is loaded.
     */
    public final boolean addVat(kcVat vat)
    {
        kcObject object = getObject();
        boolean success = false;
        if(vat == null || object == null) {
            return success;
        }

        JSONArray vatResultArray = getObject().getJsonObject().optJSONArray("result");
        if(vatResultArray != null) {
            vatResultArray.put(vat.getJsonObject());
            mVatsCache = null;
            kcEventVatsUpdated event = new kcEventVatsUpdated(null);
            sendEvent(event);
            success = true;
        }
        return success;

    }

    public final boolean action_deleteItem(kcVat vatToDelete)
    {
        boolean success = false;
        if (vatToDelete == null)
        {
            return success;
        }
        final int vatId = vatToDelete.getId();
        // A vat with id 0 is never deleted.
        if (vatId == 0)
        {
            return success;
        }
        ArrayList<kcVat> vats = getList();
        for (kcVat vat : vats)
        {
            if (vat.getId() == vatId)
            {
                // A vat still used by a product is kept, and the method then returns false.
                if(ProductsModel.Instance().isVatInUse(vatToDelete))
                {	//If there's any product with given vat, vat is not deleted
                    continue;
                }
                JSONArray vatArray = jsonUtil.getArrayObject(getObject().getJsonObject(), "result");
                JSONArray vatResultArray = new JSONArray();
                // Rebuilds the array without the matching id, and as in recover the backward loop
                // reverses the raw order: ids [3, 5, 7] with 5 deleted become [7, 3].
                for (int i = vatArray.length()-1; i >= 0; i--)
                {
                    JSONObject vatObject = (JSONObject) jsonUtil.getObjectFrom(vatArray, i);
                    if (vatObject != null)
                    {
                        int id = jsonUtil.getInt(vatObject, "id");
                        if (id != vatId)
                        {
                            vatResultArray.put((JSONObject) jsonUtil.getObjectFrom(vatArray, i)); // <-- re-add all vats but not the vat to be deleted
                        }
                        else
                        {
                            success = true; // <-- vat to be deleted found and removed from our local json-copy
                        }
                    }
                }
                jsonUtil.setObject(getObject().getJsonObject(), "result", vatResultArray);
                if (success == true)
                {
                    mVatsCache = null;
                }
                // The event is sent for any matched vat that is not in use, even if no JSON entry
                // had its id.
                kcEventVatsUpdated event = new kcEventVatsUpdated(null);
                sendEvent(event);
            }
        }
        return success;
    }

    @Deprecated
    final void action_getVats(String categoryId, boolean forceRefresh)
    {
        // Requests only when forced or when nothing is loaded; the reply comes back through
        // onEvent.
        if (forceRefresh || atomic_get().isEmpty())
        {
            rpcActionGetVats action = new rpcActionGetVats();
            rpcManager.Instance().postAction(action);
        }
    }

    /**
     * Fills the segmented button with one segment per vat, keyed by vat id and in
     * highest-rate-first order, then checks the default vat. Returns the checked id, or 0 when the
     * button is null or there are no vats.
     */
    public final int addVatRatesToUI(SegmentedButton toBuild)
    {
        int defaultVat = 0;
        if(toBuild == null) {
            return defaultVat;
        }

        // Clearing first keeps repeated calls from duplicating segments.
        toBuild.removeAll();

        for(int i=0; i < getCount(); i++) {
            kcVat vat = getEntityFrom(i);
            toBuild.addSegment(vat.getId(), vat.getAsDisplayString());
        }

        if(getCount() > 0) {
            defaultVat = getDefaultVatId();
            toBuild.check(defaultVat);
        }

        return defaultVat;
    }

    public final ArrayList<kcVat> atomic_get() {
        if(mVatsCache != null) {
            return mVatsCache;
        }

        // The empty list is cached too, so a missing object or array is not checked again until
        // the cache is cleared.
        mVatsCache = new ArrayList<kcVat>();

        if (getObject() == null) {
            return mVatsCache;
        }
        JSONArray arrayVats = getObject().getJsonObject().optJSONArray("result");
        if(arrayVats == null) {
            return mVatsCache;
        }

        final int length = arrayVats.length();
        for(int i = 0; i< length; i++) {
            JSONObject vatObject = arrayVats.optJSONObject(i);
            if(vatObject != null) {
                kcVat vat = new kcVat(vatObject);
                mVatsCache.add(vat);
            }
        }
        // Highest rate first
        Collections.sort(mVatsCache, new Comparator<kcVat>() {
            @Override
            public int compare(kcVat vat1, kcVat vat2) {
                // The arguments are swapped to sort in descending order: rates 7, 19, 0 come out
                // as 19, 7, 0.
                return Double.compare(vat2.getRateValue(), vat1.getRateValue());
            }
        });
        return mVatsCache;
    }

    @Override
    public final void onEvent(kcEvent event)
    {

        switch (event.getType())
        {
        case kEventType_network:
        {
            rpcEvent networkEvent = (rpcEvent) event;
            // Get and update responses are both applied through recover.
            if (networkEvent instanceof rpcEventGetVats || networkEvent instanceof rpcEventUpdateVats)
            {
                recover((rpcEventGetVats)(event));
            }
            break;
        }

        default:
            break;
        }
    }

    @Override
    public final void registerListeners()
    {
        rpcManager rpc = rpcManager.Instance();
        rpc.addListener(mEventListenerKey, this, rpcEventGetVats.class);
        rpc.addListener(mEventListenerKey, this, rpcEventUpdateVats.class);
    }

    @Override
    public final void unRegisterListeners()
    {
        rpcManager rpc = rpcManager.Instance();
        if(rpc != null) {
            rpc.rmvListener(mEventListenerKey);
        }
    }
	/**
	 * Sent on every change; it carries the rpc event for backend responses and null for local
	 * edits.
	 */
	public static class kcEventVatsUpdated extends kcModelEvent {

		public kcEventVatsUpdated(rpcEventGetVats event) {
			super(event);
		}
	}
}
