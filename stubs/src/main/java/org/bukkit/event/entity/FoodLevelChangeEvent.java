// Stand-in for the Paper API (not the real thing): an entity's food level is about to change.
package org.bukkit.event.entity;

import org.bukkit.entity.HumanEntity;

public class FoodLevelChangeEvent {

    private final HumanEntity entity;
    private int foodLevel;

    public FoodLevelChangeEvent(HumanEntity entity, int foodLevel) {
        this.entity    = entity;
        this.foodLevel = foodLevel;
    }

    public HumanEntity getEntity()           { return entity; }
    public int getFoodLevel()                { return foodLevel; }
    public void setFoodLevel(int foodLevel)  { this.foodLevel = foodLevel; }
}
