package com.talvarex.evrorex.newstoryreader

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a missing JSON key decodes to it instead of failing. Absent
 * maps become empty, but a present key may still map to null.
 */
@Serializable
data class StoryModelClassNew(
	val componentLayouts: Map<String, ComponentLayout?> = emptyMap(),
	val componentTextStyles: Map<String, CustomComponentStyle?> = emptyMap(),
	val components: List<Component>? = null,
	val componentStyles: Map<String, ComponentStyle?> = emptyMap(),
	val documentStyle: DocumentStyle? = null,
	val identifier: String? = null,
	val language: String? = null,
	val layout: Layout? = null,
	val metadata: MagazineMeta? = null,
	val subtitle: String? = null,
	val title: String? = null,
	val version: String? = null,
	val template: String? = null,
	// Serialized under the plural key.
	@SerialName("textStyles")
	val textStyle: BorderStyle? = null,
) {

	/**
	 * Recursive through components, so nesting depth follows the input. Every field may be null
	 * when its key is absent.
	 */
	@Serializable
	data class Component(
		val components: List<Component>? = null,
		val url: String? = null,
		val layout: Layouts? = null,
		val role: String? = null,
		val id: String? = null,
		val style: CustomComponentStyle? = null,
		val text: String? = null,
		val format: String? = null,
		val textStyle: String? = null,
		val anchor: Anchor? = null,
		val identifier: String? = null,
		val animation: Animation2? = null,
		val items: List<Item>? = null,
		val stroke: Stroke? = null,
		val scene: Scene? = null,
		val backGroundColor: String? = null,
		val behavior: ComponentBehaviour? = null,
	)

}
