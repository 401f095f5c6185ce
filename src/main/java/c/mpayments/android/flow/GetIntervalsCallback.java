/*
 * Reacts to the result of fetching subscription intervals for SubscriptionPaymentService. On
 * success it shows the interval choice, whose result goes to productChosenCallback. On failure or
 * cancel it builds a titled message, registers it as the owner's current operation and runs it.
 * The error or cancel handler then takes over once that message finishes.
 */
package c.mpayments.android.flow;

import c.mpayments.android.core.Operation;
import c.mpayments.android.core.OperationContext;
import c.mpayments.android.operation.ShowMessageOperation;
import c.mpayments.android.operation2.ShowIntervalsOperation;
import c.mpayments.android.util.Constants;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

class GetIntervalsCallback implements OperationContext
{
    final SubscriptionPaymentService owner;

    GetIntervalsCallback(SubscriptionPaymentService s)
    {
        owner = s;
    }

    @Override
    public void onSuccess()
    {
        // The user's pick goes to ProductChoiceCallback, which then reads the chosen interval from
        // the same shared session.
        Operation op = new ShowIntervalsOperation(owner.productChosenCallback, owner.session);
        owner.setCurrentOperation(op);
        op.run();
    }

    @Override
    public void onFailure()
    {
        Logger.debug("Get products operation FAILED.");

        String responseTitle = StringResources.getString(owner.activityRef.get(),"subscription_subscribe_failed");
        String responseMessage = StringResources.getString(owner.activityRef.get(),"subscription_fail_generic");

        // Without subscription info the generic failure text stays, and a status matching none of
        // the four constants keeps it as well. getStatus() must be non-null here, since equals is
        // called on it.
        if (owner.session.getSubscriptionInfo() != null)
        {
            if (owner.session.getSubscriptionInfo().getStatus().equals(Constants.STATUS_UNSUPPORTED_MNO))
            {
                responseMessage = StringResources.getString(owner.activityRef.get(),"subscription_unsupported_mno");
            }
            else if (owner.session.getSubscriptionInfo().getStatus().equals(Constants.STATUS_UNSUPPORTED_COUNTRY))
            {
                responseMessage = StringResources.getString(owner.activityRef.get(),"subscription_unsupported_country");
            }
            else if (owner.session.getSubscriptionInfo().getStatus().equals(Constants.STATUS_UNEXISTING_SERVICE))
            {
                // For the two service-level statuses, the localized subscribe label is inserted
                // into the template through String.format, so that template is expected to hold
                // one format specifier.
                String serviceName = StringResources.getString(owner.activityRef.get(),"subscription_subscribe");
                responseMessage = String.format(StringResources.getString(owner.activityRef.get(),"subscription_unexisting_service"), serviceName);
            }
            else if (owner.session.getSubscriptionInfo().getStatus().equals(Constants.STATUS_DISABLED_SERVICE))
            {
                String serviceName = StringResources.getString(owner.activityRef.get(),"subscription_subscribe");
                responseMessage = String.format(StringResources.getString(owner.activityRef.get(),"subscription_disabled_service"), serviceName);
            }
        }

        // Failures report to errorCallback while a cancel reports to cancelCallback, so the two
        // outcomes reach different handlers after their message closes.
        ShowMessageOperation op = new ShowMessageOperation(owner.errorCallback, owner.session);
        op.setTitle(responseTitle);
        op.setMessage(responseMessage);

        owner.setCurrentOperation(op);
        op.run();
    }

    @Override
    public void onCancel()
    {
        Logger.debug("Get products operation CANCELED.");

        ShowMessageOperation op = new ShowMessageOperation(owner.cancelCallback, owner.session);
        op.setTitle( StringResources.getString(owner.activityRef.get(),"subscription_canceled"));
        // The nothing-charged note goes on its own line after the cancel details.
        op.setMessage(StringResources.getString(owner.activityRef.get(),"subscription_canceled_details") + "\n" + StringResources.getString(owner.activityRef.get(),"nothing_charged_note"));

        owner.setCurrentOperation(op);
        op.run();
    }
}
