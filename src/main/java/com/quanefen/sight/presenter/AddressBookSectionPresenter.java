/*
 * Keeps an in-memory copy of the section selection state and writes changes through to the
 * database, updating the copy only when the database update reports success. setAddressBookSection
 * must be called before getSelection or saveSelection, because both use the field without a null
 * check.
 */
package com.quanefen.sight.presenter;

import com.quanefen.sight.contract.AddressBookSectionContract;
import com.quanefen.sight.db.methods.AddressBookMethods;
import com.quanefen.sight.dto.AddressBookSectionDto;

class AddressBookSectionPresenter implements AddressBookSectionContract.UserActions {

    protected AddressBookSectionDto addressBookSectionDto;

    public void setAddressBookSection(AddressBookSectionDto addressBookSectionDto) {
        this.addressBookSectionDto = addressBookSectionDto;
    }

    @Override
    public boolean getSelection(int selectedId, String characterId) {
        return addressBookSectionDto.isStatus(selectedId, characterId);
    }

    @Override
    public void saveSelection(int selectedId, String characterId, boolean isChecked) {
        boolean result = AddressBookMethods.updateSectionStatus(selectedId, characterId, isChecked);
        if (result) {
            addressBookSectionDto.addAddressBookSectionDto(selectedId, characterId, isChecked);
        }
    }
}
