package com.seltetec.vobilesyncapi;

import com.seltetec.vobilesyncapi.queries.AbstractQuery;
import com.seltetec.vobilesyncapi.utilities.configurations.QueryConfiguration;

/**
 * Specifies a query to be performed by the VobileSyncService using the underlying service
 */
public abstract class VobileSyncQuery extends AbstractQuery
{
	/**
	 * Obtain the query type.
	 * @return the query type
	 */
	public VobileSyncQueryType getQueryType()
	{
		// Every control method in this class only delegates to AbstractQuery. They exist so the
		// public API type exposes these operations.
		return super.getQueryType();
	}

	/**
	 * Capture an image.
	 */
	public void captureImage()
	{
		super.captureImage();
	}

	/**
	 * Start the query.
	 */
	public void startQuery()
	{
		super.startQuery();
	}

	/**
	 * Stop the query.
	 */
	public void stopQuery()
	{
		super.stopQuery();
	}

	/**
	 * Pause the query.
	 */
	public void pauseQuery()
	{
		super.pauseQuery();
	}

	/**
	 * Resume a paused query.
	 */
	public void resumeQuery()
	{
		super.resumeQuery();
	}

	/**
	 * Protected, so instances come from subclasses. Clients obtain queries through
	 * VobileSyncService.createQuery rather than constructing them.
	 */
	protected VobileSyncQuery(String name, QueryConfiguration queryConfig, VobileSyncQueryActivityCallbacks callbacks)
	{
		super(name, queryConfig, callbacks);
	}
	
	
    /**
     * Initializes this VobileSyncQuery.
     */
	public abstract void initialize();
	
	/**
	 * An enumeration that represents the accuracy of a sync operation.
	 */
	public enum VobileSyncQuerySyncAccuracy
	{
		/**
		 * Accuracy is undefined.
		 */
		Undefined	(-1),
		/**
		 * Low accuracy.
		 */
		Low			(0),
		/**
		 * Moderate accuracy.
		 */
		Moderate	(1),
		/**
		 * High accuracy.
		 */
		High 		(2);
		
		/**
		 * The numeric value of a VobileSyncQuerySyncAccuracy
		 */
		public int value;
		
		/**
		 * Undefined is -1, and the real accuracies rise from 0 to 2. Comparing by value therefore
		 * orders Low < Moderate < High.
		 */
		private VobileSyncQuerySyncAccuracy(int value)
		{
			this.value = value;
		}
	}
	
	/**
	 * An enumeration that represents parameters that can be specified for a query in the 
	 * {@link com.seltetec.vobilesyncapi.VobileSyncService#createQuery}.
	 */
	public enum VobileSyncQueryParameterKey
	{
		/**
		 * Query timeout.
		 */
		QueryTimeout,
		
		/**
		 * Whether the query is live.
		 */
		LiveQuery
	}
	
	/**
	 * An enumeration that represents the values that can be specified for a query parameter when creating
	 * a VobileSyncQuery in {@link com.seltetec.vobilesyncapi.VobileSyncService#createQuery}.
	 */
	public enum VobileSyncQueryParameterValue
	{
		/**
		 * Parameter value is undefined.
		 */
		Undefined	(-1),
		/**
		 * Live.
		 */
		Live    	(0),
		/**
		 * Non-live.
		 */
		NonLive		(1),
		/**
		 * Both live and non-live.
		 */
		Both	    (2);
		
		/**
		 * The numeric value of a VobileSyncQueryParameterValue
		 */
		public int value;
		
		/**
		 * Undefined is -1, and the defined choices are 0 to 2. Code that reads this value should
		 * treat a negative number as "not specified".
		 */
		private VobileSyncQueryParameterValue(int value)
		{
			this.value = value;
		}
	}
}
