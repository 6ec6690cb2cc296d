/*
 * Keeps one process-wide record of a Google Play purchase in progress: the game's order and
 * product details, the server's pre-order reply, and the purchase token, data and signature. Every
 * caller shares the single instance from getInstance, so a value set in one step of the flow is
 * read back in later steps and stays until it is overwritten. Every string starts as an empty
 * string, not null, and the purchase starts as null.
 */
package com.dravinex.gamesdk.payment.iab;

public class ZqIabData {
	
	/**
	 * volatile lets the unlocked first check in getInstance see a fully built object that another
	 * thread published.
	 */
	private static volatile ZqIabData instance = null;
	
	
	private Purchase purchaseInfo;
	
	private String PreOrderResponse;
	private String token;
	private String productId;
	private String orderId;
	private String developerPayload;
	private String purchaseData;
	private String dataSignature;
	private String gameOrderId = "";
	private String serverid;
	/**
	 * This is a separate field from productId above; the two names differ only in case, and each
	 * has its own getter and setter.
	 */
	private String productid;//游戏内的商品id
	private String paymoney;//支付金额，面额
	private String payunit;//货币单位
	
	
	private ZqIabData(){
		
		purchaseInfo = null;
		
		PreOrderResponse = "";
		token = "";
		
		productId = "";
		orderId = "";
		developerPayload = "";
		
		purchaseData = "";
		dataSignature = "";
		
		serverid ="";
		productid="";
		paymoney="";
		payunit="";

	}
	
	/**
	 * Double-checked locking: the lock is taken only while the instance is still null, and the
	 * second check stops two racing threads from each building an instance.
	 */
	public static ZqIabData getInstance(){
		
	    if (instance == null) {
	        synchronized (ZqIabData.class) {
	            if (instance == null) {
	            	instance = new ZqIabData();
	            }
	        }
	    }
	    return instance;
	}
	

	
    public String getDataSignature() {
		return dataSignature;
	}



	public String getDeveloperPayload() {
		return developerPayload;
	}
	
	
    public String getGameOrderId() {
		return gameOrderId;
	}
	
	
	public String getPaymoney() {
		return paymoney;
	}


	public String getPayunit() {
		return payunit;
	}


	public String getPreOrderResponse() {
		return PreOrderResponse;
	}



	public String getProductId() {
		return productId;
	}
	

	
	public String getProductid() {
			return productid;
		}

	public String getPurchaseData() {
		return purchaseData;
		
	}


	public Purchase getPurchaseInfo() {
		return purchaseInfo;
	}

	public String getServerid() {
			return serverid;
		}

	public String getToken() {
		return token;
	}



	/**
	 * Returns the orderId field, which setZqOrderId writes.
	 */
	public String getZqOrderId() {
		return orderId;
	}


	public void setDataSignature(String dataSignature) {
		this.dataSignature = dataSignature;
	}



	public void setDeveloperPayload(String developerPayload) {
		this.developerPayload = developerPayload;
	}

	
	public void setGameOrderId(String gameOrderId) {
		this.gameOrderId = gameOrderId;
	}
	
	public void setPaymoney(String paymoney) {
		this.paymoney = paymoney;
	}



	public void setPayunit(String payunit) {
		this.payunit = payunit;
	}



	public void setPreOrderResponse(String preOrderResponse) {
		PreOrderResponse = preOrderResponse;
	}

  
	public void setProductId(String productId) {
		this.productId = productId;
	}
	
	
	public void setProductid(String productid) {
			this.productid = productid;
		}

	public void setPurchaseData(String purchaseData) {
		this.purchaseData = purchaseData;
	}


	public void setPurchaseInfo(Purchase purchaseInfo) {
		this.purchaseInfo = purchaseInfo;
	}
	
	public void setServerid(String serverid)
	{
		this.serverid = serverid;
	}



	public void setToken(String token) {
		this.token = token;
	}	



	public void setZqOrderId(String orderId) {
		this.orderId = orderId;
	}

}
