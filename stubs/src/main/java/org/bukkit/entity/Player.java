// Stand-in for the Paper API (not the real thing): a player who keeps its data across a rejoin.
package org.bukkit.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Keeps a player's name, location, food level, potion effects and data in plain fields, and tick()
 * counts the effects down by hand.
 */
public class Player implements CommandSender, HumanEntity {

    private final Server server;
    private final String name;
    private final UUID uuid;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private Location  location;
    private boolean   online;
    private int       foodLevel = 20;
    private Component actionBar;

    public Player(Server server, String name) {
        this.server = server;
        this.name   = name;
        this.uuid   = UUID.randomUUID();
    }

    @Override public Server getServer()                 { return server; }
    @Override public String getName()                   { return name; }
    public UUID getUniqueId()                           { return uuid; }
    public boolean isOnline()                           { return online; }
    public void setOnline(boolean online)               { this.online = online; }
    public Location getLocation()                       { return location.clone(); }
    public World getWorld()                             { return location.getWorld(); }
    public void teleport(Location location)             { this.location = location.clone(); }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    public int getFoodLevel()                           { return foodLevel; }
    public void setFoodLevel(int foodLevel)             { this.foodLevel = foodLevel; }
    public Component getActionBar()                     { return actionBar; }
    public Collection<PotionEffect> getActivePotionEffects() { return effects.values(); }

    /** Keeps the stronger effect: the higher amplifier, or the longer time at the same amplifier. */
    public boolean addPotionEffect(PotionEffect effect) {
        PotionEffect old = effects.get(effect.type());
        if (old != null && (old.amplifier() > effect.amplifier()
                || old.amplifier() == effect.amplifier() && old.duration() >= effect.duration())) return false;
        effects.put(effect.type(), effect);
        return true;
    }

    public boolean addPotionEffects(Collection<PotionEffect> effects) {
        boolean added = true;
        for (PotionEffect effect : effects) added &= addPotionEffect(effect);
        return added;
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    /** One server tick: each effect counts down one and ends at 0. */
    public void tick() {
        effects.replaceAll((type, e) -> new PotionEffect(type, e.duration() - 1, e.amplifier(),
                e.ambient(), e.particles(), e.icon()));
        effects.values().removeIf(e -> e.duration() <= 0);
    }

    @Override
    public void sendActionBar(Component message) {
        // Only keeps the latest message for getActionBar, while Paper shows it above the player's
        // hotbar.
        actionBar = message;
    }

    @Override
    public void sendMessage(Component message) {
        // Prints the message as plain text to standard output, while Paper sends it to the
        // player's chat.
        System.out.println("[" + name + "] " + PlainTextComponentSerializer.plainText().serialize(message));
    }
}
