/*
 * Forwards a sign-in button click to the fragment's view model.
 */
package ui.mine

class SignInClickAction(private val fragment: AIMineFragment): () -> Unit {
    override fun invoke() {
        fragment.mViewModel.signIn()
    }
}
