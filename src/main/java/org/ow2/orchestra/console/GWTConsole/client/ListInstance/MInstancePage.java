package org.ow2.orchestra.console.GWTConsole.client.ListInstance;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of instances and the count of all the instances that match, before paging.
 */
public class MInstancePage implements IsSerializable {

	private List<MInstance> instances = new ArrayList<MInstance>();

	private int totalInstancesCount;

	public List<MInstance> getInstances() {
		return instances;
	}

	public int getTotalInstancesCount() {
		return totalInstancesCount;
	}

	public void setTotalInstancesCount(int totalInstancesCount) {
		this.totalInstancesCount = totalInstancesCount;
	}
}
