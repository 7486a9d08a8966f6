package adapter

/** The article pager's clips list is the clip reader adapter. */
typealias ClipsAdapter = app.adapters.ClipReaderAdapter
