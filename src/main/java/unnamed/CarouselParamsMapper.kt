package unnamed

import se.synenia.domain.model.startpage.CarouselStartPageComponentParams

/** Maps the parameters of the carousel-like start page components; they carry no values yet. */
object CarouselParamsMapper {
    /**
     * The input is ignored; every call, null input included, returns a new empty params object.
     */
    @JvmStatic
    fun toDomain(params: se.synenia.prenlyapi.api.model.startpage.CarouselStartPageComponentParams?) =
        CarouselStartPageComponentParams()

    @JvmStatic
    fun toParams(params: se.synenia.storage.model.startpage.CarouselStartPageComponentParams?) =
        CarouselStartPageComponentParams()

    @JvmStatic
    fun toStorage(params: CarouselStartPageComponentParams?) =
        se.synenia.storage.model.startpage.CarouselStartPageComponentParams()
}
