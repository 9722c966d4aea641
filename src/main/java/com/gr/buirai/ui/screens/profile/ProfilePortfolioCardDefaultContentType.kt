package com.gr.buirai.ui.screens.profile

// Default content type for the portfolio items: none.
object ProfilePortfolioCardDefaultContentType : (Any?) -> Void? {

    /**
     * Always null, so every item shares one content type.
     */
    override fun invoke(it: Any?): Void? {
        return null
    }
}
