/*
 * Collects card number, expiry month and year, and CVV on a server-described screen, then runs a
 * two-step payment. onCreate takes the Screen from the arguments and pulls out the first section's
 * field set, the pay button and the number field's accessories. onCreateView binds the views,
 * builds one validator per server field and wires the pay button and the CVV key. Paying validates
 * the fields and posts a checkout request. When that succeeds, the card details are encrypted with
 * the public key from the checkout response and posted as a manual entry request, and an error at
 * either step posts a FAILED CompleteTransactionEvent.
 */
package com.fenvevo.merchant.reader.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.controllers.PaymentController;
import com.fenvevo.merchant.reader.events.CompleteTransactionEvent;
import com.fenvevo.merchant.reader.events.SendCheckoutRequestEvent;
import com.fenvevo.merchant.reader.events.SendManualEntryRequestEvent;
import com.fenvevo.merchant.reader.helpers.ProgressDialogHelper;
import com.fenvevo.merchant.reader.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.reader.models.CheckoutResponseData;
import com.fenvevo.merchant.reader.models.OrderModel;
import com.fenvevo.merchant.reader.models.TransactionStatus;
import com.fenvevo.merchant.reader.network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.reader.network.rpcEvents.rpcEventCheckout;
import com.fenvevo.merchant.reader.serverdriven.model.Accessory;
import com.fenvevo.merchant.reader.serverdriven.model.ButtonData;
import com.fenvevo.merchant.reader.serverdriven.model.Directive;
import com.fenvevo.merchant.reader.serverdriven.model.Field;
import com.fenvevo.merchant.reader.serverdriven.model.FieldSet;
import com.fenvevo.merchant.reader.serverdriven.model.Screen;
import com.fenvevo.merchant.reader.serverdriven.model.Section;
import com.fenvevo.merchant.reader.ui.CardIconUpdater;
import com.fenvevo.merchant.reader.util.KeyboardUtils;
import com.fenvevo.merchant.reader.util.RSAUtils;
import com.fenvevo.merchant.reader.util.StringUtils;
import com.fenvevo.merchant.reader.util.TimeUtils;
import com.fenvevo.merchant.reader.util.Utils;
import com.fenvevo.merchant.reader.validators.CardNumberTextWatcher;
import com.fenvevo.merchant.reader.validators.ExpiryValidator;
import com.fenvevo.merchant.reader.validators.FieldValidator;
import com.fenvevo.merchant.reader.validators.Validator;

import icepick.Icepick;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class ManualEntryFragment extends CardReaderPaymentFragment {

    /**
     * Reference under which the Screen holds the pay button's data.
     */
    private static final String REF_PAY_BUTTON = "pay_button";

    @Inject
    PaymentController mPaymentController;

    /**
     * Package-visible so the Icepick helper and ManualEntryFragmentBuilder can write it; onCreate
     * sets it before the other methods read it.
     */
    Screen mScreenData;

    private EditText mCardNumberField;
    private EditText mExpireMonthField;
    private EditText mExpireYearField;
    private EditText mCvvField;

    private ExpiryValidator mExpiryValidator;

    /**
     * One validator per field view, filled in addBasicValidation; isFormValid and validate walk
     * all of them, and ExpiryValidator reuses the month and year entries.
     */
    private Map<EditText, Validator> mValidators;

    private CardIconUpdater mCardIconUpdater;

    private Button mPayButton;

    /**
     * Null when the Screen has no pay button; populateComponents then hides the button and
     * installs no listeners.
     */
    private ButtonData mPayButtonData;

    private FieldSet mFieldSet;

    private List<Accessory> mAccessories;

    public ManualEntryFragment() {
        ReaderModuleCoreState.Instance().inject(this);
    }

    public static Fragment newInstance(Screen screenData) {
        return ManualEntryFragmentBuilder.newManualEntryFragment(screenData);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is restored first and injectArguments runs after it, so the Screen from the
        // arguments overwrites any restored one.
        Icepick.restoreInstanceState(this, savedInstanceState);
        ManualEntryFragmentBuilder.injectArguments(this);

        // Only the first section is used, and the field set must contain a NUMBER field, since its
        // accessories are read without a null check.
        mFieldSet = ((Section) mScreenData.getSections().get(0)).getFieldset();
        mPayButtonData = mScreenData.getButton(REF_PAY_BUTTON);
        mAccessories = mFieldSet.getField(FieldSet.DisplayType.NUMBER).getAccessories();

        // Created here, before onCreateView, because addBasicValidation clears and refills it each
        // time a view is built.
        mValidators = new HashMap<>();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sumup_fragment_manual_entry, container, false);
        // findComponents must run first, because getFieldMapping in addBasicValidation pairs the
        // server fields with the view references it sets.
        findComponents(view);
        addBasicValidation(view);

        // Validators exist by now, so applyValidationSupport can compute the button's initial
        // enabled state.
        populateComponents();
        applyValidationSupport();

        mPaymentController.setDefaultApi(Directive.Api.TXGW_MANUAL_ENTRY);

        KeyboardUtils.showKeyboard(mCardNumberField);

        return view;
    }

    private void findComponents(View v) {
        mCardNumberField = v.findViewById(R.id.card_number_field);
        mExpireMonthField = v.findViewById(R.id.expire_month_field);
        mExpireYearField = v.findViewById(R.id.expire_year_field);
        mCvvField = v.findViewById(R.id.card_cvv_field);
        mPayButton = v.findViewById(R.id.pay_button);

        ImageView cardIcon = v.findViewById(R.id.card_icon);
        // mAccessories is set in onCreate, which runs before onCreateView.
        mCardIconUpdater = new CardIconUpdater(getActivity(), cardIcon, mAccessories);
    }

    private void applyValidationSupport() {
        ButtonData button = mScreenData.getButton(REF_PAY_BUTTON);
        // The enabled state is managed only when the Screen asks for validation; otherwise the
        // button keeps its state from the layout. Runs on each CVV edit and each time a field
        // loses focus.
        if (button != null && button.isApplyValidation()) {
            mPayButton.setEnabled(isFormValid());
        }
    }

    private void populateComponents() {

        // Returning early also skips the CVV listeners and the card number watcher.
        if (mPayButtonData == null) {
            mPayButton.setVisibility(View.GONE);
            return;
        }
        mPayButton.setText(mPayButtonData.getName());
        mPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndCheckout();
            }
        });

        mCvvField.addTextChangedListener(new Utils.AfterTextChangedOnlyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                applyValidationSupport();
            }
        });
        mCvvField.setImeActionLabel(mPayButtonData.getName(), EditorInfo.IME_ACTION_GO);
        mCvvField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the GO action or a hardware Enter key on release; an Enter key-down
                // returns false, so only the release triggers checkout.
                if (actionId == EditorInfo.IME_ACTION_GO ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)) {
                    validateAndCheckout();
                    return true;
                }
                return false;
            }
        });

        mCardNumberField.addTextChangedListener(new CardNumberTextWatcher(mCardNumberField, mCardIconUpdater));
    }

    private void validateAndCheckout() {
        // The && short-circuits: when the expiry check fails, the per-field validators do not run
        // on this click, while validate() itself calls every validator instead of stopping at the
        // first failure.
        if (mExpiryValidator.validate() && validate()) {
            // Only the checkout is requested here; the card details wait for the public key in the
            // checkout response, which CheckoutResponseHandler receives.
            ReaderModuleCoreState.getBus().post(
                    new SendCheckoutRequestEvent(
                    Directive.SEND_TXGW_CHECKOUT,
                            new CheckoutResponseHandler(ProgressDialogHelper.getProcessingDialog(getActivity())),
                            null));
            KeyboardUtils.hideKeyboard(getActivity());
        }
    }

    /**
     * Called from CheckoutResponseHandler.onSuccess, so the field texts are read at that moment,
     * not at click time. The card JSON is encrypted by RSAUtils with a key built from the checkout
     * response's public key, then posted with that response and the directive.
     */
    void sendManualEntryRequest(CheckoutResponseData checkoutResponseData, RpcEventProgressHelper.RpcEventHandler responseHandler) {
        JSONObject args = createCardDetails(mCardNumberField.getText().toString(),
                mExpireYearField.getText().toString(),
                mExpireMonthField.getText().toString(),
                mCvvField.getText().toString());

        String encryptedData = RSAUtils.encryptAndBase64(RSAUtils.getKey(checkoutResponseData.getPublicKey()), args.toString());

        // May be null when the pay button or its directive is missing; the event is posted either
        // way.
        Directive directive = getManualEntryDirective();
        ReaderModuleCoreState.getBus().post(
                new SendManualEntryRequestEvent(encryptedData, checkoutResponseData, directive, responseHandler));
    }

    private JSONObject createCardDetails(String cardNumber, String expireYear, String expireMonth, String cvv) {
        JSONObject args = new JSONObject();
        try {
            // Whitespace is stripped, so a typed "1234 5678" is sent as "12345678".
            args.put("pan", StringUtils.removeWhiteSpaces(cardNumber));

            // TimeUtils combines year and month into the single expiry_date value.
            String expiryDate = TimeUtils.getExpirationDate(expireYear, expireMonth);
            args.put("expiry_date", expiryDate);
            args.put("csc", cvv);
        } catch (JSONException e) {
            Log.e("Exception during pan card_detail creation", e);
            // A JSON failure marks the current transaction as FAILED.
            failTransaction();
        }
        return args;
    }

    private Directive getManualEntryDirective() {
        if (mPayButtonData != null && mPayButtonData.getDirective() != null) {
            return mPayButtonData.getDirective();
        } else {
            return null;
        }
    }

    private void failTransaction() {
        // The transaction id comes from OrderModel, which ManualEntryResponseHandler updates after
        // a manual entry succeeds.
        ReaderModuleCoreState.getBus().post(new CompleteTransactionEvent(OrderModel.Instance().getTransactionId(), TransactionStatus.FAILED));
    }

    /**
     * Handles the checkout response; on success it starts the manual entry step with a fresh
     * processing dialog.
     */
    private class CheckoutResponseHandler extends RpcEventProgressHelper.ResponseProgressHandler<rpcEventCheckout> {

        private CheckoutResponseHandler(Dialog dialog) {
            super(dialog);
        }

        @Override
        public void onError(rpcEvent event) {
            failTransaction();
        }

        @Override
        public void onSuccess(rpcEventCheckout event) {
            sendManualEntryRequest(event.getCheckoutResponseData(),
                    new ManualEntryResponseHandler(ProgressDialogHelper.getProcessingDialog(getActivity())));
        }
    }

    /**
     * Handles the manual entry response and ends the flow with a CompleteTransactionEvent carrying
     * the event's id, status and result string.
     */
    private class ManualEntryResponseHandler extends RpcEventProgressHelper.ResponseProgressHandler<rpcEventCheckout> {

        public ManualEntryResponseHandler(Dialog dialog) {
            super(dialog);
        }

        @Override
        public void onError(rpcEvent event) {
            failTransaction();
        }

        @Override
        public void onSuccess(rpcEventCheckout event) {
            // An empty or null id leaves the stored transaction id unchanged, though the posted
            // event still carries that empty id.
            if(!TextUtils.isEmpty(event.getTxId())) {
                OrderModel.Instance().setTransactionId(event.getTxId());
            }
            ReaderModuleCoreState.getBus().post(new CompleteTransactionEvent(event.getTxId(), event.getTransactionStatus(), event.getResultString()));
        }
    }

    private void addBasicValidation(View v) {
        // A recreated view brings new fields, so the validators of the old ones are dropped.
        mValidators.clear();
        // Server fields are matched to views by key, so each key in the field set must be one of
        // the four DisplayType names in getFieldMapping, or populateField receives null.
        Map<String, FieldLayoutEntry> fieldMapping = getFieldMapping(v);
        Map<String, Field> fields = mFieldSet.getFields();
        for (Map.Entry<String, Field> entry : fields.entrySet()) {
            populateField(entry.getValue(), fieldMapping.get(entry.getKey()));
        }
        String expiredError = getString(R.string.sumup_l10n_err_card_payment_expired);
        // The month and year validators come from the loop above, so both fields must be in the
        // field set; the expired-card message is passed to ExpiryValidator.
        mExpiryValidator = new ExpiryValidator(mValidators.get(mExpireMonthField), mExpireMonthField, mValidators.get(mExpireYearField), mExpireYearField, expiredError);
    }

    private void populateField(Field fieldData, FieldLayoutEntry entry) {
        final EditText field = entry.getField();
        // The expiration year entry has no title view, so its title is skipped.
        if (entry.getTitle() != null) {
            entry.getTitle().setText(fieldData.getTitle());
        }

        if (!TextUtils.isEmpty(fieldData.getPlaceholderText())) {
            field.setHint(fieldData.getPlaceholderText());
        }

        if (fieldData.isMasked()) {
            field.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        FieldValidator validator = new FieldValidator(field, fieldData.getValidation());
        mValidators.put(field, validator);
        field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs this field's validator when focus leaves it, then refreshes the pay button
                // state.
                if (!hasFocus) {
                    mValidators.get(field).validate();
                    applyValidationSupport();
                }
            }
        });
    }

    private Map<String, FieldLayoutEntry> getFieldMapping(View v) {
        Map<String, FieldLayoutEntry> fieldMapping = new HashMap<>();
        fieldMapping.put(FieldSet.DisplayType.NUMBER.toString(),
                new FieldLayoutEntry((TextView) v.findViewById(R.id.card_number_title), mCardNumberField));
        fieldMapping.put(FieldSet.DisplayType.EXPIRATION_MONTH.toString(),
                new FieldLayoutEntry((TextView) v.findViewById(R.id.card_expire_title), mExpireMonthField));
        // The card_expire_title label is attached to the month entry, so the year entry gets none.
        fieldMapping.put(FieldSet.DisplayType.EXPIRATION_YEAR.toString(), new FieldLayoutEntry(null, mExpireYearField));
        fieldMapping.put(FieldSet.DisplayType.CVV.toString(), new FieldLayoutEntry((TextView) v.findViewById(R.id.card_cvv_title), mCvvField));
        return fieldMapping;
    }

    /**
     * Stops at the first failing validator and uses isValid, unlike validate(), which calls
     * validate() on every one. With three fields and the first invalid, this checks one, while
     * validate() still runs all three.
     */
    private boolean isFormValid() {
        for (Validator validator : mValidators.values()) {
            if (!validator.isValid()) {
                return false;
            }
        }
        return true;
    }

    private boolean validate() {
        boolean isValid = true;
        for (EditText field : mValidators.keySet()) {
            if (!mValidators.get(field).validate()) {
                isValid = false;
            }
        }
        return isValid;
    }

    @Override
    public String getTitle() {
        // Null when no Screen has been set yet, as before onCreate.
        return mScreenData != null ? mScreenData.getTitle() : null;
    }

    /**
     * Pairs a field's optional title label with its input view for populateField.
     */
    private class FieldLayoutEntry {

        private final TextView mTitle;
        private final EditText mField;

        private FieldLayoutEntry(TextView title, EditText field) {
            mTitle = title;
            mField = field;
        }

        private TextView getTitle() {
            return mTitle;
        }

        private EditText getField() {
            return mField;
        }
    }
}
