/*
 * Holds the light and dark stage colour sets along with fixed food and launch colours. edge
 * darkens any ink by mixing it 35% toward launch.
 */
package app.cylario.ranshowreel

/** 舞台配色：浅色与深色两套。 */
class ShowreelPalette(val dark: Boolean, val ground: Rgba, val groundEnd: Rgba, val glow: Rgba, val mark: Rgba, val shine: Rgba) {
    /** 食物色（浅/深）。 */
    val food = Rgba(0xF2A33C); val foodDeep = Rgba(0xD9432B)
    /** 启动色。 */
    val launch = Rgba(0x000000)
    /** 边缘色：ink 向 launch 混合 35%。 */
    fun edge(ink: Rgba): Rgba = ink.mix(launch, 0.35)

    companion object {
        val night = ShowreelPalette(true, Rgba(0x000000), Rgba(0x000000), Rgba(0x0C3F22), Rgba(0x02C65F), Rgba(0xE9FFF2))
        val light = ShowreelPalette(false, Rgba(0x05C55F), Rgba(0x009D4A), Rgba(0x36CD7D), Rgba(0xFFFFFF), Rgba(0xB9FFD6))
        // Returns one of two shared instances, so callers passing the same flag get the same
        // object.
        fun of(dark: Boolean) = if (dark) night else light
    }
}
