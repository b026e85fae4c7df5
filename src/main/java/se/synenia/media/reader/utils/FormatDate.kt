package se.synenia.media.reader.utils

import java.util.Locale
import org.joda.time.LocalDate

/** The date as the podcast screens show it, e.g. "16 Apr 2022"; empty when there is none. */
fun formatDate(date: LocalDate?): String = date?.toString("d MMM yyyy", Locale.getDefault()).orEmpty()
