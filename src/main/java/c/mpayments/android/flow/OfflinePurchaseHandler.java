/*
 * Handles the end of loading the offline configuration for a purchase. When the request names
 * neither a price nor a package index, it shows the product list. Otherwise it resolves a product
 * from the index or the price, shows the progress dialog and continues as if the user had chosen
 * that product. In test mode it runs a test payment instead. If no product matches, or loading
 * fails, it stops any running operations and shows a failure message through the controller.
 */
package c.mpayments.android.flow;

import c.mpayments.android.core.OperationContext;
import c.mpayments.android.operation.ShowMessageOperation;
import c.mpayments.android.operation.TestPaymentOperation;
import c.mpayments.android.operations.ShowProductsOperation;
import c.mpayments.android.model.status.Product;
import c.mpayments.android.util.Constants;
import c.mpayments.android.util.GeneralUtils;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.StringResources;

class OfflinePurchaseHandler implements OperationContext {

		final PurchaseController owner;
		
		OfflinePurchaseHandler(final PurchaseController owner){
			this.owner = owner;
		}
		
	    @Override
	    public void onSuccess() {
	        Logger.debug("Parse offline configuration operation COMPLETED.");

	        Double priceRequested = this.owner.purchaseState.getRequest().getPrice();
	        // A value of -1 in either field means the request left it unset.
	        int indexRequested = this.owner.purchaseState.getRequest().getPackageIndex();
	        
	        /**
	         * If neither a price nor a package index was given (both -1), display the product selection.
	         */
	        if(Double.compare(priceRequested.doubleValue(), -1.0) == 0 
	        		&& indexRequested == -1){
		        // Product choice then proceeds through the controller's product-choice callback,
		        // the same one called directly below.
		        ShowProductsOperation operation = new ShowProductsOperation(this.owner.productChoiceCallback, this.owner.purchaseState);
		        
		        owner.setCurrentOperation(operation);
		        
		        operation.run();
	        }else{
	        	// Show the processing progress dialog.
				String processingMsg = 
						StringResources.getString(this.owner.activityRef.get(), "processing_please_wait") + "\n" +
						StringResources.getString(this.owner.activityRef.get(), "processing1");
				
				// The cancel listener is attached before the dialog is shown, so a back press
				// during processing already reaches the controller.
				this.owner.purchaseState.getDialog().setOnCancelListener(this.owner.cancelListener);
				this.owner.purchaseState.setProcessingMessage(processingMsg);;
				this.owner.purchaseState.setWaiting(true);
				this.owner.purchaseState.getDialog().show();
	        	
	        	int currentIndex = indexRequested;

				// Make sure we maintain the original index if provided
				int numberOfProducts = this.owner.purchaseState.getServiceInfo().getProducts().size();
	        	
	        	// An index is used only if it lies within the product list. For example, with 3
	        	// products, index 2 is kept, while index 5 or -1 falls back to looking up the
	        	// requested price.
	        	if(currentIndex <= -1 || currentIndex >= numberOfProducts){
	        		// The lookup gives a negative index when no product has that amount, which is
	        		// handled just below.
	        		currentIndex = GeneralUtils.indexOfAmount(priceRequested, this.owner.purchaseState.getServiceInfo());
	        	}

	        	/**
	        	 * If no package was found, display an error message since it is not possible to continue.
	        	 */
	        	if(currentIndex <= -1){

	        		/**
					 * Free any open Dialogs and current operations.
					 */
	        		if(this.owner.currentOperation != null || this.owner.pendingOperation != null){

	        			// The dialog is dismissed only when some operation is active, before those
	        			// operations are stopped.
	        			this.owner.purchaseState.dismissDialog();

	        			if(this.owner.currentOperation != null){
		        			Logger.debug("Destroying current operation...");
		        			this.owner.currentOperation.stop();
					}
	        			if(this.owner.pendingOperation != null){
	        				Logger.debug("Destroying additional operation...");
	        				this.owner.pendingOperation.stop();
					}
				}

					// The failure message is shown even when no operation was running.
					ShowMessageOperation messageOperation = new ShowMessageOperation(this.owner.failureMessageCallback,
							this.owner.purchaseState);

					messageOperation.setTitle(StringResources.getString(this.owner.activityRef.get(), "purchase_unsuccessfull"));
					
					// Tells the user to retry and that nothing was charged.
					messageOperation.setMessage(StringResources.getString(this.owner.activityRef.get(), "please_try_again") + "\n" +
	        				StringResources.getString(this.owner.activityRef.get(), "nothing_charged_note"));
	        		
					this.owner.setOperation(messageOperation, true);
	        		
	        		messageOperation.run();
	        		// Returns so that the out-of-range index never reaches the product lookup
	        		// below.
	        		return;
	        	}
	        	// At this point currentIndex is within the list, either from the request or from
	        	// the price lookup.
	        	Product selectedProduct = this.owner.purchaseState.getServiceInfo().getProducts().get(currentIndex);
	        	this.owner.purchaseState.setPackageOffer(selectedProduct);
	        	
	        	Logger.debug("Product chosen and payment confirmed.");
	        	
				if(this.owner.purchaseState.getRequest().isTestModeEnabled()){
					TestPaymentOperation operation = new TestPaymentOperation(this.owner.resultCallback, this.owner.purchaseState);
		        	
		        	owner.setCurrentOperation(operation);
		        	     
		        	operation.run();
				}else{
		            // Outside test mode, the controller's product-choice callback is called
		            // directly, skipping the product selection screen.
		            this.owner.productChoiceCallback.onSuccess();
				}
	        }

	    }

	    @Override
	    public void onFailure() {
	        Logger.debug("Get products operation FAILED.");

	        String title = StringResources.getString(this.owner.activityRef.get(), "purchase_unsuccessfull");
	        // The generic fetch-failure text applies unless a known service status replaces it.
	        String message = StringResources.getString(this.owner.activityRef.get(), "fetching_fail_generic");
	        
	        /**
	         * Replace the message with one matching the service status.
	         */
	        if(this.owner.purchaseState.getServiceInfo() != null){
	            // A known status replaces the message outright. Unknown statuses keep the generic
	            // text.
	            if(this.owner.purchaseState.getServiceInfo().getStatus().equals(Constants.UNSUPPORTED_MNO)){
	            	message = StringResources.getString(this.owner.activityRef.get(), "fetching_fail_unsupported_mno");
	            	Logger.debug("UNSUPPORTED MOBILE NETWORK OPERATOR");
	            }else if(this.owner.purchaseState.getServiceInfo().getStatus().equals(Constants.UNSUPPORTED_COUNTRY)){
	            	message = StringResources.getString(this.owner.activityRef.get(), "fetching_fail_unsupported_country");
	            	Logger.debug("UNSUPPORTED COUNTRY");
	            }else if(this.owner.purchaseState.getServiceInfo().getStatus().equals(Constants.UNEXISTING_SERVICE)){
	            	message = StringResources.getString(this.owner.activityRef.get(), "fetching_fail_unexisting_service");
	            }else if(this.owner.purchaseState.getServiceInfo().getStatus().equals(Constants.DISABLED_SERVICE)){
	            	message = StringResources.getString(this.owner.activityRef.get(), "fetching_fail_disabled_service");
	            }
	        }

	        ShowMessageOperation messageOperation = new ShowMessageOperation(this.owner.failureMessageCallback,
					this.owner.purchaseState);

			messageOperation.setTitle(title);
			messageOperation.setMessage(message);

			this.owner.setOperation(messageOperation, true);

			messageOperation.run();
	    }

	    /**
	     * An impossible state.
	     */
	    @Override
	    public void onCancel() {
	        // The configuration load is not expected to report a cancel, so this only logs.
	        Logger.debug("Impossible state.", "CentiliOfflinePaymentService");
	    }

	}
