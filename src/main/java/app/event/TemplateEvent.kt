/*
 * Event carrying a templateId string that may be null.
 */
package app.event

class TemplateEvent(var templateId: String?) : Event()
