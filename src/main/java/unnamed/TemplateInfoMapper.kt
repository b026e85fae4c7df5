/*
 * Maps a template response to TemplateInfo items, giving each the title id of the identifier
 * passed at construction; a null template list yields an empty list.
 */
package unnamed

import io.reactivex.rxjava3.functions.Function
import se.synenia.domain.model.IssueIdentifier
import se.synenia.domain.model.TemplateInfo
import se.synenia.prenlyapi.api.model.TemplateResponseTO

/**
 * The templates of the issue's title.
 */
class TemplateInfoMapper(private val identifier: IssueIdentifier) : Function<TemplateResponseTO, List<TemplateInfo>> {
    override fun apply(response: TemplateResponseTO): List<TemplateInfo> =
        response.templates.orEmpty().map { TemplateInfo(identifier.titleId, it.name, it.url, it.checksum) }
}
