// Stand-in for NeoForge's ModContainer, which the host hands to the mod's constructor; the mod calls
// none of its members.
package net.neoforged.fml;

public class ModContainer {
}
