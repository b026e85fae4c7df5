package se.synenia.media.reader.replica.screens.state

import se.synenia.media.reader.replica.screens.ReplicaActivity

/** The mode the reader shows its pages in now. */
val ReplicaActivity.replicaScreenMode: ReplicaScreenMode
    get() = getReplicaScreenMode(this)
