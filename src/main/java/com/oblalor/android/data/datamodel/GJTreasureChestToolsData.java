/*
 * Serializable holder of two double arrays holding the commercial-loan and provident-fund-loan
 * settings. The setters store the given array reference itself.
 */
package com.oblalor.android.data.datamodel;

import java.io.Serializable;

public class GJTreasureChestToolsData implements Serializable{
	
	//商业贷款数据设置 
	public double[] commercial;
	
	//公积金贷款数据设置 
	public double[] provident;
	
	public double[] getCommercial() {
		return commercial;
	}

	public void setCommercial(double[] commercial) {
		this.commercial = commercial;
	}

	public double[] getProvident() {
		return provident;
	}

	public void setProvident(double[] provident) {
		this.provident = provident;
	}

	
}
