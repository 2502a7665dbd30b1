package com.synoria.map.bean;

import java.io.Serializable;

public class SubwayCityEvent implements Serializable {


	// TODO ctor  src/main/java/com/synoria/views/CarTypeOptionsView.java:228: EventBus.getDefault().post(new SubwayCityEvent(currType));
	// TODO ctor  src/main/java/com/synoria/views/CarTypeOptionsView.java:251: EventBus.getDefault().post(new SubwayCityEvent(currType));
	// TODO ctor  src/main/java/com/synoria/views/CarTypeOptionsView.java:274: EventBus.getDefault().post(new SubwayCityEvent(currType));
	// TODO ctor  src/main/java/com/synoria/views/CarTypeOptionsView.java:292: EventBus.getDefault().post(new SubwayCityEvent(currType));
	// TODO ctor  src/main/java/com/synoria/map/SubwaySwitchCityListActivity.java:62: EventBus.getDefault().post(new SubwayCityEvent(msg.obj));


	// TODO ctor  src/main/java/com/synoria/views/CarTypeOptionsView.java:228: EventBus.getDefault().post(new SubwayCityEvent(currType));
	// TODO ctor  src/main/java/com/synoria/views/CarTypeOptionsView.java:251: EventBus.getDefault().post(new SubwayCityEvent(currType));
	// TODO ctor  src/main/java/com/synoria/views/CarTypeOptionsView.java:274: EventBus.getDefault().post(new SubwayCityEvent(currType));
	// TODO ctor  src/main/java/com/synoria/views/CarTypeOptionsView.java:292: EventBus.getDefault().post(new SubwayCityEvent(currType));


	// TODO ctor  src/main/java/com/synoria/views/CarTypeOptionsView.java:228: EventBus.getDefault().post(new SubwayCityEvent(currType));
	// TODO ctor  src/main/java/com/synoria/views/CarTypeOptionsView.java:251: EventBus.getDefault().post(new SubwayCityEvent(currType));
	// TODO ctor  src/main/java/com/synoria/views/CarTypeOptionsView.java:274: EventBus.getDefault().post(new SubwayCityEvent(currType));
	// TODO ctor  src/main/java/com/synoria/views/CarTypeOptionsView.java:292: EventBus.getDefault().post(new SubwayCityEvent(currType));
}
