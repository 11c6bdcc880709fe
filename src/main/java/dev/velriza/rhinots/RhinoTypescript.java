package dev.velriza.rhinots;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;

@Mod(RhinoTypescript.MODID)
public class RhinoTypescript {
    public static final String MODID = "rhinots";

    /**
     * One shared logger for the whole mod, created when the class is loaded.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The constructor registers nothing on the mod event bus, so this class sets up no listeners.
     */
    public RhinoTypescript(IEventBus modEventBus, ModContainer modContainer) {

    }
}
