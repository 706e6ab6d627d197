/*
 * Declares queries that return installed products grouped into TibcoHome entries: for one home
 * path, for all homes, or narrowed to one product id. Each query has an overload that also takes
 * the JSON file path.
 */
package com.tibco.tea.installinfo;

import java.util.Set;

public interface ProductDetails
{

	public Set<TibcoHome> getProductsInTibcoHome(String tibcoHomePath) throws Exception;
	
	public Set<TibcoHome> getProductsInTibcoHome(String tibcoHomePath, String fileLocation) throws Exception;
	
	public Set<TibcoHome> getProductsInAllTibcoHome() throws Exception;
	
	public Set<TibcoHome> getProductsInAllTibcoHome(String fileLocation) throws Exception;
	
	public Set<TibcoHome> getSpecificTibcoProducts(String tibcoHomePath, String productId) throws Exception;
	
	public Set<TibcoHome> getSpecificTibcoProducts(String tibcoHomePath, String productId, String fileLocation) throws Exception;

}
