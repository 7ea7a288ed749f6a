/*
 * Loads one character from the API and stores it locally. The view is always shown the copy read
 * back from the local database, and a stored copy is used when the request fails.
 */
package com.quanefen.sight.presenter;

import com.quanefen.sight.api.AddressBookService;
import com.quanefen.sight.api.ApiProvider;
import com.quanefen.sight.contract.CharacterContract;
import com.quanefen.sight.db.methods.CharacterMethods;
import com.quanefen.sight.dto.CharacterDto;
import com.quanefen.sight.dto.common.ObservableFunctions;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

public class CharacterPresenter implements CharacterContract.UserActions {
    private final CharacterContract.View characterView;
    private final AddressBookService addressBookService;

    public CharacterPresenter(CharacterContract.View view, AddressBookService addressBookService) {
        characterView = view;
        this.addressBookService = addressBookService;
    }

    @Override
    public void loadCharacter(final String cid) {
        Observable<Response<CharacterDto>> getCharacterAPI = ApiProvider.getCharacter(cid, null);
        ObservableFunctions.call(getCharacterAPI, new Subscriber<CharacterDto>() {
            @Override
            public void onCompleted() {
                // The view gets the database row, not the response, so it shows whatever onNext
                // saved, or the earlier copy if nothing was saved.
                CharacterDto.Character character = CharacterMethods.readCharacter(cid);
                characterView.showCharacter(character);
            }

            @Override
            public void onError(Throwable e) {
                // On failure a previously stored character is still shown; the view gets
                // handleError only when none exists.
                CharacterDto.Character character = CharacterMethods.readCharacter(cid);
                if (character != null) {
                    characterView.showCharacter(character);
                } else {
                    characterView.handleError();
                }
            }

            @Override
            public void onNext(CharacterDto characterDto) {
                // Null replies, or replies without a character, are ignored and leave the stored
                // copy as it was.
                if (characterDto != null && characterDto.character != null) {
                    CharacterMethods.saveCharacter(characterDto.character);
                }
            }
        });
    }
}
