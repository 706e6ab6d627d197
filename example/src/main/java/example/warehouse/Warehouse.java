/*
 * Models a warehouse and its shelves as agent objects. Warehouse is the single top-level object,
 * and its members are the Shelf objects that the Shelves provider holds in key order. Shelves also
 * holds the state every shelf shares: the metrics registry for their counters, the notification
 * service that stock uses and the link back to the Warehouse. The Warehouse constructor sets that
 * link, so getWarehouse returns non-null only once a Shelves has been wrapped in a Warehouse.
 */
package example.warehouse;

import com.tibco.tea.agent.annotations.TeaOperation;
import com.tibco.tea.agent.annotations.TeaParam;
import com.tibco.tea.agent.annotations.TeaReference;
import com.tibco.tea.agent.api.BaseTeaObject;
import com.tibco.tea.agent.api.SettableFuture;
import com.tibco.tea.agent.api.SettableFutureFactory;
import com.tibco.tea.agent.api.TeaConcept;
import com.tibco.tea.agent.api.TeaObject;
import com.tibco.tea.agent.api.TeaObjectProvider;
import com.tibco.tea.agent.api.TopLevelTeaObject;
import com.tibco.tea.agent.api.WithConfig;
import com.tibco.tea.agent.api.WithNotifications;
import com.tibco.tea.agent.api.WithStatus;
import com.tibco.tea.agent.events.Event;
import com.tibco.tea.agent.events.NotificationService;
import com.tibco.tea.agent.metrics.Counter;
import com.tibco.tea.agent.metrics.MetricsRegistry;
import com.tibco.tea.agent.types.AgentObjectStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The example's object types: the top-level warehouse, whose members are its shelves, a keyed
 * type served by a provider.
 */
public class Warehouse implements TopLevelTeaObject {

	private final Shelves shelves;

	public Warehouse(Shelves shelves) {
		this.shelves = shelves;
		shelves.warehouse = this;
	}

	@Override
	public String getName() {
		return "warehouse";
	}

	@Override
	public String getDescription() {
		return "The example warehouse";
	}

	@Override
	public String getTypeName() {
		return "warehouse";
	}

	@Override
	public String getTypeDescription() {
		return "Warehouse";
	}

	@Override
	public Collection<BaseTeaObject> getMembers() {
		// A new list on each call, so changing it leaves the provider's map alone.
		return new ArrayList<BaseTeaObject>(shelves.shelves.values());
	}

	@TeaOperation(name = "inventory", description = "Counts the items of every shelf, one shelf a second")
	public SettableFuture<String> inventory() {
		final SettableFuture<String> result = SettableFutureFactory.create();
		// Counting sleeps one second per shelf, so it runs on its own thread and the caller gets
		// the future at once; an interrupt ends the count through setException.
		new Thread("inventory") {
			@Override
			public void run() {
				int items = 0;
				int done = 0;
				for (Shelf shelf : shelves.shelves.values()) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						result.setException(e);
						return;
					}
					items += shelf.items;
					// Multiplying before dividing keeps whole percents: with three shelves,
					// progress reads 33, 66, then 100. With no shelves the loop never runs, so
					// there is no division by zero and the result is "0 items on 0 shelves".
					result.setProgress(++done * 100 / shelves.shelves.size());
					result.setProgressStatus("counted shelf " + shelf.getKey());
				}
				result.set(items + " items on " + done + " shelves");
			}
		}.start();
		return result;
	}

	/** A shelf's settings. */
	public static class ShelfConfig {
		public int capacity;
	}

	public static class Shelf implements TeaObject, WithConfig<ShelfConfig>, WithStatus {
		private final String key;
		private final Shelves shelves;
		private final Counter stocked;
		private int items;

		Shelf(String key, Shelves shelves) {
			this.key = key;
			this.shelves = shelves;
			// Needs Shelves.metrics to be set already, which the Shelves constructor does before
			// it creates any shelf.
			this.stocked = shelves.metrics.createCounter("shelf", key, "items-stocked", "Items stocked on the shelf");
		}

		@Override
		public String getKey() {
			return key;
		}

		@Override
		public String getName() {
			return "Shelf " + key;
		}

		@Override
		public String getDescription() {
			return "Shelf " + key + " of the warehouse";
		}

		@Override
		public ShelfConfig getConfig() {
			ShelfConfig config = new ShelfConfig();
			config.capacity = Shelves.CAPACITY;
			return config;
		}

		@Override
		public AgentObjectStatus getStatus() {
			AgentObjectStatus status = new AgentObjectStatus();
			// FULL from exactly CAPACITY on: 99 items is OK and 100 is FULL. stock does not cap
			// items, so 120 items reads "120 of 100 places taken".
			status.setState(items < Shelves.CAPACITY ? "OK" : "FULL");
			status.setDesc(items + " of " + Shelves.CAPACITY + " places taken");
			return status;
		}

		@TeaOperation(name = "stock", description = "Puts items on the shelf")
		public synchronized String stock(@TeaParam(name = "item", description = "What is stocked") String item,
				@TeaParam(name = "count", description = "How many", defaultValue = "1") int count) {
			items += count;
			stocked.inc(count);
			// notifications is null until setNotificationService has been called, so stock needs
			// that call first or this line throws NullPointerException.
			shelves.notifications.notify(this, Event.EventType.STATUS_CHANGE, getStatus());
			return count + " x " + item + " stocked on shelf " + key;
		}

		@TeaReference(name = "warehouse")
		public Warehouse getWarehouse() {
			return shelves.warehouse;
		}
	}

	public static class Shelves implements TeaObjectProvider<Shelf>, WithNotifications {
		static final int CAPACITY = 100;

		/**
		 * Insertion order fixes the order of getMembers and of inventory's progress; a repeated
		 * key keeps only the last Shelf made for it.
		 */
		private final Map<String, Shelf> shelves = new LinkedHashMap<>();
		private final MetricsRegistry metrics;
		private NotificationService notifications;
		private Warehouse warehouse;

		public Shelves(MetricsRegistry metrics, String... keys) {
			this.metrics = metrics;
			for (String key : keys) {
				shelves.put(key, new Shelf(key, this));
			}
		}

		@Override
		public Shelf getInstance(String key) {
			return shelves.get(key);
		}

		@Override
		public String getTypeName() {
			return "shelf";
		}

		@Override
		public String getTypeDescription() {
			return "Shelf";
		}

		@Override
		public TeaConcept getConcept() {
			return TeaConcept.RESOURCE;
		}

		@Override
		public void setNotificationService(NotificationService notificationService) {
			this.notifications = notificationService;
		}
	}
}
