/*
 * Callbacks for an FBRequest's lifecycle: loading, loaded with its result object, failed with a
 * Throwable, or cancelled.
 */
package net.brasarel.brasarel;

/**
 * Interface genérica per a connectar amb el servei.
 *  
 */
public interface IRequestDelegate {

	public void requestDidLoad(FBRequest request, Object result);
	public void requestDidFailWithError(FBRequest request, Throwable error); 
	public void requestLoading(FBRequest request); 
	public void requestWasCancelled(FBRequest request);
}
