/*
 * Loads a fixed contract and then its first statement pages by chaining calls on two repository
 * singletons, and passes each result on to a screen listener. The repositories only call back into
 * this object after registerListeners has installed its callbacks. The contract callback stores
 * the contract and asks for the first statement page; each statement callback may then ask for the
 * next page, reaching at most the entry at index 2 of the contract's amountym list. release
 * detaches both repository listeners and the screen listener.
 */
package jp.co.dornevan.point.appopgw.ui.fixedstatement;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import jp.co.dornevan.point.appopgw.repository.Entity.FixedContract;
import jp.co.dornevan.point.appopgw.repository.Entity.FixedStatement;
import jp.co.dornevan.point.appopgw.repository.FixedContractRepository;
import jp.co.dornevan.point.appopgw.repository.FixedStatementRepository;
import jp.co.dornevan.point.appopgw.ui.base.OkrBaseUseCase;
import jp.co.dornevan.point.appopgw.utils.AppLog;

public class OkrFixedStatementUseCase extends OkrBaseUseCase {

    public static final String TAG = OkrFixedStatementUseCase.class.getSimpleName();

    /**
     * The callbacks check this to ignore results once the activity is null or finishing.
     */
    private Activity mActivity;

    /**
     * Holds the last contract delivered by the repository. requestNextFixedStatement matches
     * statements against it and does nothing until it is set.
     */
    private FixedContract mFixedContract;

    private OnUseCaseListener listener;

    private FixedContractRepository.OnFixedContractRepositoryListener mFixedContractRepositoryListener
            = new FixedContractRepository.OnFixedContractRepositoryListener() {

        @Override
        public void onFixedContractLoaded(FixedContract contract) {

            // The contract is stored before the activity check, so it is kept even when the rest
            // of the callback is skipped.
            mFixedContract = contract;

            if (mActivity == null || mActivity.isFinishing()) {
                return;
            }
            // A contract with a common error starts no statement load but is still passed to the
            // listener.
            if (!contract.hasCommonError()) {
                requestFixedStatement(contract);
            }

            if (listener != null)   {
                listener.onContractLoaded(contract);
            }
        }
    };

    private FixedStatementRepository.OnFixedStatementRepositoryListener mFixedStatementRepositoryListener
            = new FixedStatementRepository.OnFixedStatementRepositoryListener() {

        @Override
        public void onFixedStatementLoaded(FixedStatement statement) {
            if (mActivity == null || mActivity.isFinishing()) {
                return;
            }

            // The next-page request is started before the listener sees this statement.
            requestNextFixedStatement(statement);

            if (listener != null)   {
                listener.onStatementLoaded(statement);
            }

        }
    };

    /**
     * Starts the chain with the contract's first amountym index and page argument 1; an empty
     * index stops the chain here.
     */
    private void requestFixedStatement(FixedContract contract) {
        AppLog.log(TAG, "XXX requestFixedStatement: " + contract);
        String firstAmountym = contract.getFirstAmountym().getAmountymIndex();
        if (TextUtils.isEmpty(firstAmountym)) {
            return;
        }
        String targetContractIndex = contract.targetContractIndex;
        FixedStatementRepository.INSTANCE.loadFixedStatementPage(targetContractIndex, firstAmountym, true, 1);
    }

    private void requestNextFixedStatement(FixedStatement statement) {

        AppLog.log(TAG, "XXX requestNextFixedStatement: " + statement.getPrimaryKeyValue());

        if (mFixedContract == null) {
            return;
        }

        String contractIndex = statement.getPrimaryKeyHead();
        String contractAmountym = statement.getPrimaryKeyTail();

        // A statement whose key head differs from the stored contract's index does not advance the
        // chain.
        if (!mFixedContract.targetContractIndex.equals(contractIndex))  {
            return;
        }

        int nextAmountymIndex = statement.nextAmountymIndex;

        // Only next indexes 1 and 2 continue, so the automatic chain makes at most two follow-up
        // loads.
        if (nextAmountymIndex != 1 && nextAmountymIndex != 2) {
            return;
        }

        AppLog.log(TAG, "XXX requestNextFixedStatement: nextIndex " + nextAmountymIndex);

        // Guards the list lookup; for example, with a list of size 2, a next index of 2 stops
        // here.
        if ( nextAmountymIndex >= mFixedContract.getAmountymList().size()) {
            return;
        }

        String nextAmountymValue = mFixedContract.getAmountymList().get(nextAmountymIndex).getAmountymIndex();

        // The last argument is the pre-incremented index: a next index of 1 loads list entry 1
        // with argument 2, and 2 loads entry 2 with argument 3, following the 1 used by
        // requestFixedStatement.
        FixedStatementRepository.INSTANCE.loadFixedStatementPage(contractIndex, nextAmountymValue, true, ++nextAmountymIndex);
    }



    /**
     * The activity is kept only for the finishing checks in the repository callbacks.
     */
    public OkrFixedStatementUseCase(Bundle arguments, Activity activity) {

        mActivity = activity;

    }

    /**
     * Starts the whole sequence: the contract arrives in onFixedContractLoaded, which then
     * requests statements.
     */
    public void requestData(String targetContractIndex) {

        AppLog.log(TAG, "XXX requestData: " + targetContractIndex);
        FixedContractRepository.INSTANCE.refreshContract(targetContractIndex);

    }

    public void clearCacheInfo(String targetContractIndex, String targetAmountym) {
        AppLog.log(TAG, "XXX clearCacheInfo: " + targetContractIndex + "/ " + targetAmountym);
        FixedStatementRepository.INSTANCE.removeStatement(targetContractIndex, targetAmountym);
    }

    /**
     * Loads a single statement page with page argument 0, apart from the 1 to 3 values used by the
     * automatic chain.
     */
    public void requestStatementData(String targetContractIndex, String targetAmountym, boolean refresh)    {

        AppLog.log(TAG, "XXX requestData: ");
        FixedStatementRepository.INSTANCE.loadFixedStatementPage(targetContractIndex, targetAmountym, refresh,0);

    }


    /**
     * Installs this use case's callbacks on both repository singletons and keeps the screen
     * listener that receives the results.
     */
    public void registerListeners(OnUseCaseListener listener)
    {
        this.listener = listener;

        FixedContractRepository.INSTANCE.setListener(mFixedContractRepositoryListener);
        FixedStatementRepository.INSTANCE.setListener(mFixedStatementRepositoryListener);
    }


    /**
     * Removes the stored statement for this contract and amountym pair, then loads it again with
     * page argument 0.
     */
    public void retryRequestData(String targetContractIndex, String targetAmountym, boolean refresh) {
        AppLog.log(TAG, "XXX retryRequestData: " + targetContractIndex + "/ " + targetAmountym);

        clearCacheInfo(targetContractIndex, targetAmountym);
        FixedStatementRepository.INSTANCE.loadFixedStatementPage(targetContractIndex, targetAmountym, refresh,0);
    }

    /**
     * Pairs with registerListeners; after this call, repository results no longer reach this
     * object or the screen listener.
     */
    public void release() {
        FixedStatementRepository.INSTANCE.setListener(null);
        FixedContractRepository.INSTANCE.setListener(null);

        listener = null;
    }

    /**
     * Each callback runs after the matching repository result. onContractLoaded fires even for a
     * contract with a common error.
     */
    public interface OnUseCaseListener    {
        public void onContractLoaded(FixedContract contract);
        public void onStatementLoaded(FixedStatement statement);
    }

}
